/*
 * Plays Game frame by frame through Phone to check how a level ends and what the progress record
 * holds: the exit starts a flight, advance loads the next level after it, wrapping from the last
 * level to the first, and start continues from what onTrigger or finish saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * From level to level: level 0 has its exit at (14, 16), level 1 its start at (18, 1) and its
 * exit at (17, 17).
 */
public class LevelFlowTest
{
	private static final Walker walker = Game.walker;

	@Before
	public void start()
	{
		Phone.start();
	}

	@Test
	public void theExitFliesTheWalkerOffAndStartsTheNextLevelAfterTheLastTheFirst()
	{
		walker.move(13, 16);
		Phone.play(1, 360);
		assertTrue(walker.flying);
		int x = walker.offsets[0];
		int y = walker.offsets[1];
		Phone.play(0, 300);
		assertTrue(walker.offsets[0] > x);
		assertTrue(walker.offsets[1] < y);

		// Together with the 300 ms above this is 1550 ms, past the 1500 ms of flight after which
		// advance calls loadLevel for level 1.
		Phone.play(0, 1250);
		assertFalse(walker.flying);
		assertEquals(1, Game.level);
		assertEquals(18, walker.getPosition(0));
		assertEquals(1, walker.getPosition(1));
		assertEquals(0, walker.frameIndex);

		// Level 1 is the last level, so its exit wraps back to level 0.
		walker.move(16, 17);
		Phone.play(1, 360);
		Phone.play(0, 1500);
		assertEquals(0, Game.level);
		assertEquals(1, walker.getPosition(0));
	}

	@Test
	public void progressIsSavedWhenALevelIsDoneAndInFinishAndContinuedAtStart()
	{
		walker.move(3, 1);
		Phone.play(1, 200);
		walker.move(13, 16);
		Phone.play(1, 2000);
		assertEquals(1, Game.level);
		// update reruns Game.start, which reads the record that onTrigger saved.
		GameCanvas.instance.update();
		assertEquals(1, Game.level);
		assertEquals(5, Game.score);

		// Items collected on a level are collected again when it is continued.
		walker.move(12, 1);
		Phone.play(1, 200);
		assertEquals(10, Game.score);
		// finish saves startScore, 5, not score, 10, so continuing drops what level 1 scored.
		GameCanvas.instance.finish(false);
		GameCanvas.instance.update();
		assertEquals(1, Game.level);
		assertEquals(5, Game.score);
		assertEquals(40, Game.layers[0][13][1].code);
	}

	@Test
	public void aMissingOrShortRecordStartsTheFirstLevelWithScoreZero()
	{
		GameCanvas.writeRecord("progress", new byte[] {1, 0, 0, 0, 5});
		GameCanvas.instance.update();
		assertEquals(1, Game.level);
		assertEquals(5, Game.score);

		// readInt runs out of bytes before level is set, so level and score both stay 0.
		GameCanvas.writeRecord("progress", new byte[] {1, 0, 0});
		GameCanvas.instance.update();
		assertEquals(0, Game.level);
		assertEquals(0, Game.score);

		GameCanvas.writeRecord("progress", new byte[] {1, 0, 0, 0, 5});
		GameCanvas.instance.update();
		GameCanvas.deleteRecord("progress");
		GameCanvas.instance.update();
		assertEquals(0, Game.level);
		assertEquals(0, Game.score);
	}

	@Test
	public void aSaveThatDoesNotFitKeepsTheOldProgress()
	{
		GameCanvas.writeRecord("progress", new byte[] {1, 0, 0, 0, 5});
		// More than the heap has free once it is made, so the store has no room for it.
		GameCanvas.writeRecord("progress", new byte[(int) (Runtime.getRuntime().maxMemory() * 3 / 5)]);
		GameCanvas.instance.update();
		assertEquals(1, Game.level);
		assertEquals(5, Game.score);
	}
}
