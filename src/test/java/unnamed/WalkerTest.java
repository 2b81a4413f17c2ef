package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/**
 * The walker on level 0, which starts it at (1, 1) on a floor ending at column 7, with a box at
 * (7, 10); level 1 has two boxes side by side at (10, 10) and (11, 10).
 */
public class WalkerTest
{
	private static final Walker walker = Game.walker;

	@Before
	public void start()
	{
		Phone.start();
	}

	@Test
	public void walksTileByTileWithItsWalkAnimationUntilGroundStopsIt()
	{
		// One 10 ms frame is enough to show walk right's first frame.
		Phone.play(1, 10);
		assertEquals(1, walker.frameIndex);
		Phone.play(1, 350);
		assertEquals(2, walker.getPosition(0));
		// A step already begun ends after the key is let go, so the walker stops on 3 and stands.
		Phone.play(0, 700);
		assertEquals(3, walker.getPosition(0));
		assertEquals(1, walker.getPosition(1));
		assertEquals(0, walker.frameIndex);

		// Ground at column 0 stops it at 1.
		Phone.play(-1, 2000);
		assertEquals(1, walker.getPosition(0));
	}

	@Test
	public void fallsStraightDownCellByCellUntilItLands()
	{
		// Row 2 has no ground under column 8, and row 6 has ground under it. The walker falls to
		// row 5, and the right key held has no effect in the air.
		walker.move(8, 1);
		walker.requestedDir[0] = 1;
		for (int t = 0; walker.getPosition(1) < 5 && t < 3000; t += 10)
		{
			Game.advance(10);
			assertEquals(8, walker.getPosition(0));
			assertEquals(5, walker.frameIndex);
		}
		Phone.play(0, 700);
		assertEquals(5, walker.getPosition(1));
		assertEquals(0, walker.frameIndex);
	}

	@Test
	public void pushesABoxWithAFreeCellBeyondOneTile()
	{
		walker.move(8, 10);
		// (6, 10) is free, so one frame starts the push: the box moves at once and push left
		// (frame 7) shows.
		Phone.play(-1, 10);
		assertEquals(64, Game.layers[1][6][10].code);
		assertEquals(97, Game.layers[1][7][10].code);
		assertEquals(7, walker.frameIndex);

		// Walking away after the push shows walking again.
		Phone.play(1, 360);
		// The walker ends on the cell the box left.
		assertEquals(7, walker.getPosition(0));
		assertEquals(64, Game.layers[1][6][10].code);
		assertEquals(1, walker.frameIndex);
	}

	@Test
	public void collectingClearsTheItemAndScoresFive()
	{
		walker.move(3, 1);
		Phone.play(1, 200);
		assertEquals(4, walker.getPosition(0));
		assertEquals(Game.blankTile, Game.layers[0][4][1].code);
		assertEquals(5, Game.score);
	}

	@Test
	public void canMoveRefusals()
	{
		// ground ahead, ground below, and a push with nothing to push
		assertFalse(Game.canMove(0, -1, false));
		// At the start (1, 1): ground at (0, 1) and at (1, 2), and nothing to push at (2, 1).
		assertFalse(Game.canMove(1, 1, false));
		assertFalse(Game.canMove(0, 1, true));

		// no horizontal step in the air, though the cell is free
		walker.move(8, 2);
		// (8, 3) is free, so at (8, 2) the walker stands on nothing.
		assertFalse(Game.canMove(0, 1, false));

		// no step down onto a box, which is never pushed down
		walker.move(7, 9);
		assertFalse(Game.canMove(1, 1, false));

		// a box against ground stays, and so does the walker
		Game.moveObject(7, 10, 18, 10);
		walker.move(17, 10);
		assertFalse(Game.canMove(0, 1, false));
		assertFalse(Game.canMove(0, 1, true));

		// a box against another box
		Game.level = 1;
		Game.loadLevel();
		// The box at (10, 10) has the box at (11, 10) beyond it, so neither moves.
		walker.move(9, 10);
		assertFalse(Game.canMove(0, 1, false));
		Phone.play(1, 700);
		assertEquals(9, walker.getPosition(0));
		assertEquals(64, Game.layers[1][10][10].code);
	}

	@Test
	public void anAnimationFrameIsHeldOnlyAtTheEndItRunsTowardOnceStarted()
	{
		BoundedValue frame = new BoundedValue();
		frame.hi = 3;
		frame.direction = 1;
		frame.setValue(0);
		// Moving toward hi, 5 is held at 3, while -1, below where it started, is taken as it is.
		frame.setValue(5);
		assertEquals(3, frame.value);
		frame.setValue(-1);
		assertEquals(-1, frame.value);
	}
}
