package unnamed;

import static org.junit.Assert.assertTrue;

import core.DCEGameMIDlet;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * MicroEmulator's device without a window, with the game's MIDlet made on it once per test JVM;
 * start() then loads the game as its thread does, with no saved progress.
 */
final class Phone
{
	static DCEGameMIDlet midlet = null;

	static void start()
	{
		// The device and MIDlet are made once and shared by every test in the JVM.
		if (midlet == null)
		{
			Headless.main(new String[0]);
			midlet = new DCEGameMIDlet();
		}
		// The record is deleted first, so every test starts on level 0 with score 0.
		GameCanvas.deleteRecord("progress");
		GameCanvas.instance.update();
	}

	/**
	 * Plays ms milliseconds in 10 ms frames with the walker asked to go dir along x.
	 */
	static void play(int dir, int ms)
	{
		Game.walker.requestedDir[0] = dir;
		// Runs ceil(ms / 10) frames: 355 ms gives 36.
		for (int t = 0; t < ms; t += 10)
			Game.advance(10);
	}

	/**
	 * Paints the canvas as the phone does while the game's thread runs, until condition holds.
	 */
	static void paintUntil(BooleanSupplier condition) throws InterruptedException
	{
		Graphics graphics = Image.createImage(176, 220).getGraphics();
		// Ten seconds, within the test's own 30-second timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			GameCanvas.instance.paint(graphics);
			// The sleep lets the game's thread run between paints.
			Thread.sleep(5);
		}
	}
}
