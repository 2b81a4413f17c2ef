package unnamed;

import com.hellomoto.fullscreen.FullCn;

import core.DCEGameMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameCanvas extends FullCn implements Runnable
{
  public static GameCanvas instance = null;
  private static Random random = null;
  private static int seed = 0;
  private static Surface screen = null;
  public static boolean quitting = false;
  public static boolean restart = false;
  private static int pressedBits = 0;
  private static int heldBits = 0;
  private static int pressedEvents = 0;
  private static int heldGameBits = 0;
  private static int pressedGameBits = 0;
  private static int polledHeld = 0;
  private static int polledReleased = 0;
  private static int polledPressed = 0;
  private static long lastTime = 0L;
  private static boolean timerReset = false;
  private static boolean needsPaint = false;

  public GameCanvas()
  {
    instance = this;
    random = new Random(System.currentTimeMillis());
    seed = random.nextInt();
    screen = new Surface();
  }

  protected final void keyPressed(int key)
  {
    handleKey(key, true);
  }

  protected final void keyReleased(int key)
  {
    handleKey(key, false);
  }

  protected final void paint(Graphics graphics)
  {
    setFullScreenMode(true);

    // Drawing only when requested keeps paint calls the platform makes on its own from redrawing a
    // stale frame.
    if ((!quitting) && (needsPaint == true))
    {
      screen.bindGraphics(graphics, 176, 220);
      render(screen);
    }
    needsPaint = false;
    Thread.yield();
  }

  public final void run()
  {
    update();
    lastTime = System.currentTimeMillis();

    while (!quitting)
    {
      // Dropping the time spent while reset is requested keeps a long pause from becoming one huge
      // delta.
      if (timerReset) {
        lastTime = System.currentTimeMillis();
        timerReset = false;
        continue;
      }
      long now;
      long delta;
      if ((delta = (now = System.currentTimeMillis()) - lastTime) > 0L)
      {
        lastTime = now;
        // Input is snapshotted once per frame so that advance sees stable values; press bits are
        // then cleared so each press counts for one frame only.
        polledHeld = pressedBits;
        polledReleased = heldGameBits;
        polledPressed = pressedGameBits;

        pressedBits = pressedEvents = pressedGameBits = 0;
        advance(delta);
      }
      // The 20 ms sleep paces frames; the loop then spins until paint clears needsPaint so that
      // the next advance does not race the draw.
      if ((isShown()) && (!quitting) && (needsPaint == true)) {
        repaint();
        try {
          Thread.sleep(20L);
        }
        catch (InterruptedException e)
        {
        }
        serviceRepaints();

        // wait until paint() has handled the request
        while ((isShown()) && (!quitting) && (needsPaint == true)) {
          Thread.yield();
        }
      }
    }
    finish(restart);

    if (!restart)
      DCEGameMIDlet.instance.quit();
  }

  public abstract void update();

  public abstract void advance(long elapsed);

  public abstract void render(Surface surface);

  public abstract void finish(boolean restarting);

  /**
   * The soft keys -6 and -7 set bits 1 and 2, on press only; their release is never recorded.
   */
  private static final void handleKey(int key, boolean pressed)
  {
    int i = 0;

    // soft keys
    if (key == -6) i = 1;
    if (key == -7) i = 2;
    if (i != 0) {
      if (pressed == true)
        pressedBits |= 1 << i;
      return;
    }

    int j = -1;
    switch (key)
    {
    case 35:
      j = 11;
      break;
    case 42:
      j = 10;
      break;
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
      j = key - 48;
      break;
    default:
      break;
    }

    if (j >= 0) {
      int keyBit = 1 << j;
      if (pressed == true) {
        // A press counts only if the key was not already held, which filters key auto-repeat.
        pressedEvents |= keyBit & ~heldBits;
        heldBits |= keyBit;
      }
      else {
        heldBits &= ~keyBit;
      }
    }
    int gameAction;
    if ((gameAction = instance.getGameAction(key)) > 0) {
      int m = 1 << gameAction;
      if (pressed == true) {
        pressedGameBits |= m & ~heldGameBits;
        heldGameBits |= m;
      }
      else
      {
        heldGameBits &= ~m;
      }
    }
  }

  public static final boolean isHeld(int bit)
  {
    if ((polledHeld & 1 << bit) != 0)
    {
      return true;
    }

    return false;
  }

  public static final boolean isPressed(int bit)
  {
    if ((polledPressed & 1 << bit) != 0) {
      return true;
    }

    return false;
  }

  public static final boolean isReleased(int bit)
  {
    if ((polledReleased & 1 << bit) != 0) {
      return true;
    }

    return false;
  }

  public static final int nextRandom()
  {
    // Accumulates values, so it wraps silently on int overflow.
    return seed += random.nextInt();
  }

  public static final byte[] readRecord(String name)
  {
    RecordStore store = null;
    byte[] bytes = null;
    try
    {
      // Only record id 1 is read; any store error, including a missing store, returns null.
      bytes = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
    }
    catch (RecordStoreException e)
    {
    }

    if (store != null) {
      try
      {
        store.closeRecordStore();
      }
      catch (RecordStoreException e)
      {
      }
    }
    return bytes;
  }

  public static final void writeRecord(String name, byte[] data)
  {
    // The data replaces record 1, or becomes it in an empty store, so a failed write keeps the old data.
    RecordStore store = null;
    try
    {
      if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0)
        store.setRecord(1, data, 0, data.length);
      else
        store.addRecord(data, 0, data.length);
    }
    catch (RecordStoreException e)
    {
    }
    if (store != null)
      try {
        store.closeRecordStore();
      }
      catch (RecordStoreException e)
      {
      }
  }

  public static final void deleteRecord(String name)
  {
    try
    {
      RecordStore.deleteRecordStore(name);
    }
    catch (RecordStoreException e)
    {
    }
  }

  public static final void requestUpdate()
  {
    timerReset = true;
  }

  public static final void requestRepaint()
  {
    needsPaint = true;
  }

  public static final void requestExit()
  {
    quitting = true;
  }
}
