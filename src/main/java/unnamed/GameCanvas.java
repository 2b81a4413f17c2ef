/*
 * Abstract full-screen canvas that drives a game loop: run() calls update() once, then keeps
 * passing the elapsed milliseconds to advance() and, after requestRepaint(), waits for paint() to
 * call render() on a shared Surface. Key callbacks fold input into static bit masks that run()
 * snapshots once per frame, so the polling methods see the same input for a whole advance() call.
 * All state is static and each new canvas replaces the instance, random source and surface. The
 * class also offers single-record storage helpers and a running random number.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import core.DCEGameMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameCanvas extends FullCn implements Runnable
{
  /**
   * Set by the constructor; handleKey calls getGameAction on it.
   */
  public static GameCanvas instance = null;
  private static Random random = null;
  private static int seed = 0;
  private static Surface screen = null;
  public static boolean quitting = false;
  public static boolean restart = false;
  /**
   * Held bits track keys that are down; pressed bits record only the first press after a release
   * and are zeroed each frame.
   */
  private static int softKeyBits = 0;
  private static int heldKeyBits = 0;
  private static int pressedKeyBits = 0;
  private static int heldGameBits = 0;
  private static int pressedGameBits = 0;
  /**
   * Copies taken by run() just before advance(); the query methods read only these.
   */
  private static int polledSoftKeys = 0;
  private static int polledHeldGameBits = 0;
  private static int polledPressedGameBits = 0;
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

    // needsPaint is cleared even when nothing is drawn, and that is what ends the wait loop in
    // run().
    if ((!quitting) && (needsPaint == true))
    {
      // The surface is bound at a fixed 176 by 220 size.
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
      // After requestUpdate() the clock restarts and the loop goes round again, so the time before
      // the request is not passed to advance().
      if (timerReset) {
        lastTime = System.currentTimeMillis();
        timerReset = false;
        continue;
      }
      long now;
      long delta;
      // Frames advance only when at least one millisecond has passed; taking the snapshot and then
      // zeroing the pressed masks shows each press to one advance() call, while held game bits
      // stay set until release.
      if ((delta = (now = System.currentTimeMillis()) - lastTime) > 0L)
      {
        lastTime = now;
        polledSoftKeys = softKeyBits;
        polledHeldGameBits = heldGameBits;
        polledPressedGameBits = pressedGameBits;

        softKeyBits = pressedKeyBits = pressedGameBits = 0;
        advance(delta);
      }
      // Requests a repaint, waits 20 ms, forces pending paints, then spins until paint() clears
      // needsPaint, the canvas is hidden or quitting is set, so frames do not outrun drawing.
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
    // The subclass is told whether a restart was asked for, and the MIDlet quits only when it was
    // not.
    finish(restart);

    if (!restart)
      DCEGameMIDlet.instance.quit();
  }

  public abstract void update();

  public abstract void advance(long elapsed);

  public abstract void render(Surface surface);

  public abstract void finish(boolean restarting);

  /**
   * Keys -6 and -7 set bits 1 and 2 on press only and go no further. Star, pound and digits map to
   * bit indexes 0 to 11, e.g. KEY_NUM5 gives index 5 and bit 32; its pressed bit is set only if
   * the key was not already held, so repeated presses without a release count once. Any key with a
   * positive game action also sets that action's bit, so a digit can count as both.
   */
  private static final void handleKey(int key, boolean pressed)
  {
    int softKey = 0;

    // soft keys
    if (key == -6) softKey = 1;
    if (key == -7) softKey = 2;
    if (softKey != 0) {
      if (pressed == true)
        softKeyBits |= 1 << softKey;
      return;
    }

    int keyIndex = -1;
    switch (key)
    {
    case KEY_POUND:
      keyIndex = 11;
      break;
    case KEY_STAR:
      keyIndex = 10;
      break;
    case KEY_NUM0:
    case KEY_NUM1:
    case KEY_NUM2:
    case KEY_NUM3:
    case KEY_NUM4:
    case KEY_NUM5:
    case KEY_NUM6:
    case KEY_NUM7:
    case KEY_NUM8:
    case KEY_NUM9:
      keyIndex = key - KEY_NUM0;
      break;
    default:
      break;
    }

    if (keyIndex >= 0) {
      int keyBit = 1 << keyIndex;
      if (pressed == true) {
        pressedKeyBits |= keyBit & ~heldKeyBits;
        heldKeyBits |= keyBit;
      }
      else {
        heldKeyBits &= ~keyBit;
      }
    }
    int gameAction;
    if ((gameAction = instance.getGameAction(key)) > 0) {
      int actionBit = 1 << gameAction;
      if (pressed == true) {
        pressedGameBits |= actionBit & ~heldGameBits;
        heldGameBits |= actionBit;
      }
      else
      {
        heldGameBits &= ~actionBit;
      }
    }
  }

  /**
   * Takes a bit index, not a mask: 1 tests key -6 and 2 tests key -7, as latched in the last
   * frame.
   */
  public static final boolean isSoftKeyPressed(int bit)
  {
    if ((polledSoftKeys & 1 << bit) != 0)
    {
      return true;
    }

    return false;
  }

  public static final boolean isGameActionPressed(int bit)
  {
    if ((polledPressedGameBits & 1 << bit) != 0) {
      return true;
    }

    return false;
  }

  public static final boolean isGameActionHeld(int bit)
  {
    if ((polledHeldGameBits & 1 << bit) != 0) {
      return true;
    }

    return false;
  }

  /**
   * Adds a fresh random int to the running seed and returns the sum, which wraps on int overflow.
   */
  public static final int nextRandom()
  {
    return seed += random.nextInt();
  }

  /**
   * Returns record 1 of the named store, or null when the store does not exist or the read fails;
   * the store is closed either way.
   */
  public static final byte[] readRecord(String name)
  {
    RecordStore store = null;
    byte[] bytes = null;
    try
    {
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

  /**
   * Failures, including a store that does not exist, are ignored.
   */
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

  /**
   * Only sets a flag; run() restarts its clock at its next loop pass.
   */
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
