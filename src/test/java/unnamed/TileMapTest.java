package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The background as the game scrolls and animates it through TileMap's wrapping cache, on level 0.
 */
public class TileMapTest
{
	private static final TileMap map = Game.map;
	private Image image = null;
	private final Surface screen = new Surface();

	@Before
	public void start()
	{
		Phone.start();
		image = Image.createImage(176, 220);
		// The same 176 by 220 as the map's view.
		screen.bindGraphics(image.getGraphics(), 176, 220);
	}

	private void assertDirty(int fromCol, int toCol, int fromRow, int toRow)
	{
		for (int col = 0; col < map.viewCols; col++)
		{
			for (int row = 0; row < map.viewRows; row++)
				assertEquals(col + "," + row, col >= fromCol && col < toCol && row >= fromRow && row < toRow, map.dirtyCells[col][row]);
		}
	}

	@Test
	public void scrollingAndAnimationRedrawOnlyTheCellsThatChange()
	{
		GameCanvas.instance.render(screen);
		// From 0 to 0 marks no cell, so after a render nothing is dirty.
		assertDirty(0, 0, 0, 0);

		// Three columns right: the cache columns they held wrap round to the view's new right edge.
		map.scrollTo(3 * 16 + 5, 0);
		// 53 pixels is 3 whole tiles and 5 more, so cache columns 0 to 2 are dirty.
		assertDirty(0, 3, 0, map.viewRows);
		GameCanvas.instance.render(screen);
		map.scrollTo(3 * 16 + 5, 2 * 16);
		// Two rows down dirties cache rows 0 and 1 across every column.
		assertDirty(0, map.viewCols, 0, 2);
		GameCanvas.instance.render(screen);

		// Only the collectibles animate: (4, 1) and (6, 1) are in cache row 1, columns 4 and 6 held
		// by map columns 16 and 18.
		map.scrollTo(0, 0);
		GameCanvas.instance.render(screen);
		// 250 ms is the collectible's first frame's duration, so it turns to its next frame.
		map.advanceAnimations(250);
		for (int col = 0; col < map.viewCols; col++)
		{
			for (int row = 0; row < map.viewRows; row++)
				assertEquals(col + "," + row, map.cellIds[col][row] == 2, map.dirtyCells[col][row]);
		}
	}

	private static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	/**
	 * Each background cell in view away from objects and the walker shows its tile's colour.
	 */
	private void assertScreenShowsLevel()
	{
		GameCanvas.instance.render(screen);
		// The tile sheet is drawn onto an image so its cells' pixels can be read.
		Image sheet = Image.createImage(176, 220);
		Surface tiles = new Surface();
		tiles.bindGraphics(sheet.getGraphics(), 176, 220);
		tiles.drawSurface(map.tileSheet, 0, 0);
		int walkerX = (Game.walker.offsets[0] >> 16) - Game.viewX;
		int walkerY = (Game.walker.offsets[1] >> 16) - Game.viewY;
		for (int x = 0; x < Game.mapSize[0]; x++)
		{
			for (int y = 0; y < Game.mapSize[1]; y++)
			{
				int px = x * 16 + 8 - Game.viewX;
				int py = y * 16 + 8 - Game.viewY;
				// Checks only cells whose centre is on screen, that hold no object and lie at
				// least 16 pixels from the walker, which could cover them.
				if (px >= 0 && px < 176 && py >= 0 && py < 220 && Game.layers[1][x][y].code == 97
					&& (Math.abs(px - 8 - walkerX) >= 16 || Math.abs(py - 8 - walkerY) >= 16))
				{
					int cell = map.cellIndexes[map.cellIds[x][y]];
					// The centre of the tile's sheet cell must match the centre of the cell on
					// screen.
					assertEquals(x + "," + y, pixel(sheet, map.cellXs[cell] + 8, map.cellYs[cell] + 8), pixel(image, px, py));
				}
			}
		}
	}

	@Test
	public void theScreenShowsTheLevelAroundTheWalkerAsItScrollsAndSparkles()
	{
		// Places near the corners and the middle bring the view against each edge as well as free
		// of them.
		int[][] places = { {1, 1}, {18, 5}, {10, 16}, {2, 12}, {17, 1}, {1, 16}, {9, 8} };
		for (int i = 0; i < places.length; i++)
		{
			Game.walker.move(places[i][0], places[i][1]);
			Phone.play(0, 130);
			assertScreenShowsLevel();
		}

		// From (7, 10): walking right and falling scroll the view a pixel at a time.
		Game.walker.move(9, 10);
		// 2000 ms in 60 ms turns gives 34 checks.
		for (int t = 0; t < 2000; t += 60)
		{
			Phone.play(1, 60);
			assertScreenShowsLevel();
		}

		// A collected item vanishes.
		Game.walker.move(3, 1);
		Phone.play(1, 200);
		// The collected cell now holds tile 0, the blank tile.
		assertEquals(0, map.cellIds[4][1]);
		assertScreenShowsLevel();
	}
}
