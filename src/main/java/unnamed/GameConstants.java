package unnamed;

/**
 * Sprite tables. spriteInfo rows, indexed by code >> 2, are {tile id on the tile sheet, info bits}:
 * 0x100 ground, 0x800 pushable, 0x40000 collectible, 0x80000 movable, 0x1000000 fixed frame.
 */
public interface GameConstants
{
	/**
	 * Rows end at 24, so codes run from 0 to 99. Codes 40 to 43 share row 10.
	 */
	int[][] spriteInfo = {
		{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
		// 40: collectible
		{2, 0x40000},
		{0, 0},
		// 51: the exit trigger
		{4, 0},
		{0, 0}, {0, 0}, {0, 0},
		// 64: box, standing ground for the walker, pushed and moved with its frame from frameTable
		{0, 0x1080900},
		{0, 0}, {0, 0}, {0, 0},
		// 80: ground
		{1, 0x100},
		{0, 0}, {0, 0}, {0, 0},
		// 96: the walker; 97: an empty cell of the object layer
		{0, 0}
	};

	// Rows {baseCode, frame of variant 0..3}; frames index the sprite sheet's 16-pixel cells.
	int[][] frameTable = { {64, 8, 8, 8, 8} };
	int[] frameOffsetsX = new int[9];
	int[] frameOffsetsY = new int[9];

	int[] tileSize = {16, 16};
	// Pixels per tile of the 16.16 fixed-point positions
	int[] tileScale = {16, 16};
}
