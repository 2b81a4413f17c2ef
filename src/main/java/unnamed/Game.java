package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The level being played, seen from the side with gravity: its background [0] and object [1]
 * layers, the rules the walker asks at each step, the score and the progress from level to level.
 */
public final class Game
{
	public static Sprite[][][] layers = null;
	public static int[] mapSize = new int[2];
	public static final int blankTile = 0;
	// The walker's step timer after a push: the time carried over from the step before is dropped.
	public static final int pushDelay = 0;

	static final Walker walker = new Walker(0, 0);
	static final TileMap map = new TileMap();
	static final SoundPlayer tune = new SoundPlayer("tune.snd", 1);
	static final SoundPlayer effect = new SoundPlayer("effect.snd", 2);

	static int level = 0;
	static int score = 0;
	// The score when the level began, which a restart and a saved game go back to
	static int startScore = 0;
	static int viewX = 0;
	static int viewY = 0;
	private static boolean pushed = false;

	static
	{
		map.tileWidth = map.tileHeight = 16;
		map.mapWidth = 176;
		map.mapHeight = 220;
		map.tileSheet = new Surface("tiles.png", false);
		// Tile id 2, the collectible, cycles through sheet cells 2 and 3.
		map.animSlots = new int[] {2};
		map.animFrames = new int[][] { {2, 3} };
		map.animDurations = new long[][] { {250, 250} };
		tune.setVolume(60);
		tune.requestRestart(true);
	}

	/**
	 * Continues at the saved level and score; no record, or a short one, starts the first level
	 * with score 0.
	 */
	static void start()
	{
		// Both are reset first, so a failed or short read below starts the first level with score
		// 0.
		level = startScore = 0;
		try
		{
			// Any exception while reading ends the attempt, keeping the zeros set above.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.readRecord("progress")));
			int reached = in.readByte();
			startScore = in.readInt();
			// level is set only once the score int has been read, so a record too short for the
			// int leaves level 0 as well as score 0.
			level = reached;
		}
		catch (Exception e) {}

		loadLevel();
	}

	static void save()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			// writeByte keeps the low 8 bits and readByte reads them back signed, so the record
			// holds levels 0 to 127 as they are.
			out.writeByte(level);
			out.writeInt(startScore);
		}
		catch (IOException e) {}

		// The record is 5 bytes: the level byte, then the score as a big-endian int.
		GameCanvas.writeRecord("progress", bytes.toByteArray());
	}

	/**
	 * Starts the current level as it begins: its cells from GameData, the walker refreshed on the
	 * start, the score as when the level began, and its tune.
	 */
	static void loadLevel()
	{
		String[] rows = GameData.levels[level];
		// The width comes from the first row, so every row of a level must be as long.
		mapSize[0] = map.cellCols = rows[0].length();
		mapSize[1] = map.cellRows = rows.length;
		layers = new Sprite[2][mapSize[0]][mapSize[1]];
		map.cellIds = new int[mapSize[0]][mapSize[1]];
		map.refresh(2);

		int start = 0;
		for (int y = 0; y < mapSize[1]; y++)
		{
			for (int x = 0; x < mapSize[0]; x++)
			{
				char c = rows[y].charAt(x);
				// Codes give spriteInfo rows by code >> 2: 80 is row 20 (ground), 40 row 10, 51
				// row 12.
				setTile(x, y, 0, (c == '#') ? 80 : (c == '*') ? 40 : (c == 'E') ? 51 : blankTile);
				// Every cell without a box gets code 97, the empty object cell that isFree and
				// drawing test for.
				layers[1][x][y] = (c == 'B') ? new MovingSprite((short) 64, x, y) : new Sprite(97);
				// Only the last 'S' counts; a level without one starts at (0, 0). Level 0's (1, 1)
				// gives 1 * 20 + 1 = 21.
				if (c == 'S')
					start = y * mapSize[0] + x;
			}
		}

		walker.refresh();
		walker.startAnimation(GameData.animations[0], 1, 1);
		walker.move(start % mapSize[0], start / mapSize[0]);
		score = startScore;
		tune.play(1);
		GameCanvas.requestUpdate();
	}

	/**
	 * One frame: gravity asks the walker down, it steps and animates, the tiles animate, a
	 * finished flight starts the next level, and the view follows the walker inside the level.
	 */
	static void advance(long elapsed)
	{
		// Gravity is asked for every frame; the horizontal request comes from the keys.
		walker.requestedDir[1] = 1;
		walker.tick(elapsed);
		walker.advanceAnimation(elapsed);
		map.advanceAnimations(elapsed);
		// onTrigger set timers[2] to 0 and already advanced level, so this loads the next level
		// 1500 ms after the exit.
		if (walker.flying && walker.timers[2] >= 1500)
			loadLevel();

		// Centres the 16-pixel walker in the view, clamped to the level: 20 columns give 320 -
		// 176, at most 144. A level narrower than the view gives 0.
		viewX = Math.max(0, Math.min((walker.offsets[0] >> 16) - (map.mapWidth - 16) / 2, mapSize[0] * 16 - map.mapWidth));
		viewY = Math.max(0, Math.min((walker.offsets[1] >> 16) - (map.mapHeight - 16) / 2, mapSize[1] * 16 - map.mapHeight));
		map.scrollTo(viewX, viewY);
	}

	public static boolean hasFlag(int code, int flag)
	{
		return (GameConstants.spriteInfo[code >> 2][1] & flag) != 0;
	}

	public static boolean hasTileFlag(int x, int y, int flag, boolean background)
	{
		return hasFlag(layers[background ? 0 : 1][x][y].code, flag);
	}

	/**
	 * A background tile is also redrawn in the tile map's cache cell for (x, y).
	 */
	public static void setTile(int x, int y, int layer, int tile)
	{
		layers[layer][x][y] = new Sprite(tile);
		if (layer == 0)
		{
			map.cellIds[x][y] = GameConstants.spriteInfo[tile >> 2][0];
			// The cache cell wraps with the view, column x % viewCols.
			map.dirtyCells[x % map.viewCols][y % map.viewRows] = map.dirty = true;
		}
	}

	/**
	 * Points come only from collecting, which plays the effect.
	 */
	public static void addScore(int points)
	{
		score += points;
		effect.play(1);
	}

	private static boolean isFree(int x, int y)
	{
		// Outside the level is never free.
		return x >= 0 && y >= 0 && x < mapSize[0] && y < mapSize[1] && !hasTileFlag(x, y, 256, true)
			&& layers[1][x][y].code == 97;
	}

	/**
	 * May the walker step from the tile it occupies along axis by dir; with push, does the cell
	 * it enters hold an object that a horizontal push moves into a free cell beyond.
	 */
	public static boolean canMove(int axis, int dir, boolean push)
	{
		int x = walker.getPosition(0);
		int y = walker.getPosition(1);
		// As Walker.updateGround: below the bottom row is ground, and an empty object cell shows
		// the background.
		boolean standing = y + 1 >= mapSize[1] || hasTileFlag(x, y + 1, 256, layers[1][x][y + 1].code == 97);

		x += (axis == 0) ? dir : 0;
		y += (axis == 1) ? dir : 0;
		// 6144 is 0x1800, which holds the pushable bit 0x800. Only a horizontal push moves a box,
		// and the cell beyond must be free.
		boolean pushable = axis == 0 && x >= 0 && x < mapSize[0] && hasTileFlag(x, y, 6144, false) && isFree(x + dir, y);
		if (push)
			return pushable;

		// A vertical step needs no ground below; a horizontal one does.
		return (axis == 1 || standing) && (isFree(x, y) || pushable);
	}

	public static void moveObject(int x, int y, int nx, int ny)
	{
		// Only boxes are made as MovingSprite, so only a box may be moved.
		MovingSprite object = (MovingSprite) layers[1][x][y];
		object.moveTo(nx, ny, true);
		layers[1][nx][ny] = object;
		layers[1][x][y] = new Sprite(97);
		pushed = true;
	}

	/**
	 * The level is done: the walker leaves in a jump, up at 8 and across at 2 tiles a second,
	 * and the next level, after the last the first, is saved as reached.
	 */
	public static void onTrigger()
	{
		walker.flying = true;
		walker.timers[2] = 0;
		// This is (-8 * 16) << 16, -128 pixels a second in 16.16.
		walker.speed = -8 * 16 << 16;
		walker.gravity = 2 * 16 << 16;
		level = (level + 1) % GameData.levels.length;
		// The record keeps the points won on the finished level.
		startScore = score;
		save();
	}

	public static void onHalfStep()
	{
	}

	/**
	 * The walker shows pushing for a step that pushed, and stops at the next step's end.
	 */
	public static void onMoveEnd(int unused)
	{
		walker.setEnabled(pushed);
		pushed = false;
	}
}
