/*
 * MIDlet entry point: the constructor records the singleton and the display and builds a
 * GameLoader. startApp starts one low-priority thread that runs the canvas in GameCanvas.instance
 * and shows that canvas. destroyApp sets GameCanvas.restart and quitting, waits for that thread to
 * end, then reports destruction.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoader;

public final class DCEGameMIDlet extends MIDlet
{
	public static DCEGameMIDlet instance = null;

	private static Display display = null;
	private static Thread gameThread = null;

	public DCEGameMIDlet()
	{
		instance = this;
		display = Display.getDisplay(this);
		new GameLoader();
	}

	public final void startApp()
	{
		// Resuming after pauseApp reuses the running thread, so only the first startApp creates
		// one.
		if (gameThread == null)
		{
			gameThread = new Thread(GameCanvas.instance);
			gameThread.setPriority(Thread.MIN_PRIORITY);
			gameThread.start();
		}

		display.setCurrent(GameCanvas.instance);
	}

	public final void pauseApp()
	{
		notifyPaused();
	}

	public final void destroyApp(boolean unconditional)
	{
		GameCanvas.restart = true;
		GameCanvas.quitting = true;

		try { gameThread.join(); }
		catch (InterruptedException e) {}

		notifyDestroyed();
	}

	public final void quit()
	{
		notifyDestroyed();
	}
}
