package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The MIDlet's game thread played with the keys: right walks (level 0 has an item at (4, 1)),
 * the left soft key restarts the level and the right one saves and quits.
 */
public class MIDletTest
{
	@Test(timeout = 30000)
	public void theKeysWalkRestartAndQuit() throws InterruptedException
	{
		Phone.start();
		Phone.midlet.startApp();
		// Key codes differ between devices, so the code is asked for by game action.
		int right = GameCanvas.instance.getKeyCode(Canvas.RIGHT);
		GameCanvas.instance.keyPressed(right);
		Phone.paintUntil(() -> Game.score == 5);
		GameCanvas.instance.keyReleased(right);

		GameCanvas.instance.keyPressed(-6);
		Phone.paintUntil(() -> Game.score == 0 && Game.layers[0][4][1].code == 40);
		assertEquals(1, Game.walker.getPosition(0));

		GameCanvas.instance.keyPressed(-7);
		Phone.paintUntil(() -> GameCanvas.readRecord("progress") != null);
		// The restart dropped the 5 points, so quitting saves level 0 and score 0.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, GameCanvas.readRecord("progress"));
	}
}
