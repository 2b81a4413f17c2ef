package unnamed;

/**
 * The walker's tables and the levels. A step direction's cell is directionCells[dy + 1][dx + 1],
 * 4 standing still; animationTable[flags][previous cell][current cell] picks its animation in
 * animations, flags bit 0 being pushing and bit 1 standing on ground.
 */
public final class GameData implements GameConstants
{
	/**
	 * Right (dx 1, dy 0) is cell 5, left is 3 and down ([2][1]) is 7.
	 */
	public static final int[][] directionCells = { {0, 1, 2}, {3, 4, 5}, {6, 7, 8} };

	// Rows {duration ms, frame, offsetX, offsetY}: 0 stand, 1 walk right, 2 walk left, 3 fall,
	// 4 push right, 5 push left.
	public static final int[][][] animations = {
		{ {1000, 0, 0, 0} },
		{ {90, 1, 0, 0}, {90, 2, 0, 0} },
		{ {90, 3, 0, 0}, {90, 4, 0, 0} },
		{ {1000, 5, 0, 0} },
		{ {1000, 6, 0, 0} },
		{ {1000, 7, 0, 0} }
	};

	public static final int[][][] animationTable = new int[4][9][9];

	static
	{
		// The entries depend on neither the previous cell nor bit 1. Cells left at 0 give the
		// stand animation.
		for (int flags = 0; flags < 4; flags++)
		{
			for (int previous = 0; previous < 9; previous++)
			{
				int[] row = animationTable[flags][previous];
				// Left picks push left (5) when pushing, else walk left (2); right picks 4 or 1. A
				// step down always falls (3).
				row[3] = ((flags & 1) != 0) ? 5 : 2;
				row[5] = ((flags & 1) != 0) ? 4 : 1;
				row[7] = 3;
			}
		}
	}

	// '#' ground, '*' collectible, 'B' box, 'E' exit, 'S' start
	public static final String[][] levels = {
		{
			"####################",
			"#S..*.*............#",
			"########...........#",
			"#..................#",
			"#..................#",
			"#.......*.*.*......#",
			"#.....###########..#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#....*.B...*.*.....#",
			"##.#################",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#...*.*.*.....E....#",
			"####################"
		},
		{
			"####################",
			"#..........*.*....S#",
			"#.........##########",
			"#..................#",
			"#..................#",
			"#..*.*.*...........#",
			"#..#################",
			"#..................#",
			"#..................#",
			"#..................#",
			"#...*.*...BB.......#",
			"#.##################",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#.*.*.*.....B....E.#",
			"####################"
		}
	};
}
