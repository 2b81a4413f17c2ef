/*
 * Draws a scrolling tile map through a cache image that holds one view-sized window of cells and
 * wraps in both directions like a ring buffer. refresh sizes the sheet tables, the animation state
 * and the cache. scrollTo turns a pixel position into the cache base cell, wrap split and sub-tile
 * offset, and marks the cells that came into view. advanceAnimations changes which sheet cell
 * animated tile ids show, and draw repaints dirty cache cells and then copies the cache out.
 * refresh with bit 0x2 must run first, since it allocates the arrays the others use.
 */
package unnamed;

public final class TileMap
{
	private int lastCols = 0;
	private int lastRows = 0;

	public int mapWidth = 0;
	public int mapHeight = 0;

	public Surface tileSheet = null;

	public int tileWidth = 0;
	public int tileHeight = 0;

	/**
	 * For each animation, the tile id whose sheet cell it changes; animFrames and animDurations
	 * hold that animation's sheet cells and per-frame times.
	 */
	public int[] animSlots = null;
	public int[][] animFrames = null;
	public long[][] animDurations = null;

	private int[] tileRowStarts = null;
	private int[] tileColStarts = null;

	public int cellCols = 0;
	public int cellRows = 0;
	/**
	 * cellIds[x][y] is the tile id at map cell x, y, bounded by cellCols and cellRows.
	 */
	public int[][] cellIds = null;

	private int visibleCount = 0;
	private int visibleCapacity = 0;
	/**
	 * cellXs and cellYs give the pixel position of each sheet cell in tileSheet; cellIndexes maps
	 * a tile id to the sheet cell it now shows, starting as the identity.
	 */
	public int[] cellXs = null;
	public int[] cellYs = null;
	public int[] cellIndexes = null;

	private int animCount = 0;
	private int animCapacity = 0;
	private int[] animFrameIdx = null;
	private long[] animTimers = null;
	private int[] changedIds = null;

	public int viewCols = 0;
	public int viewRows = 0;

	public boolean dirty = false;
	/**
	 * Indexed by cache column and row, not by map cell.
	 */
	public boolean[][] dirtyCells = null;

	public Surface cacheSurface = null;
	/**
	 * cacheX and cacheY are the map cell at the cache origin, rounded down to a multiple of the
	 * view size; subX and subY are where the view starts inside the cache.
	 */
	public int cacheX = 0;
	public int cacheY = 0;
	public int subX = 0;
	public int subY = 0;
	private int lastCellX = 0;
	private int lastCellY = 0;

	public int offsetX = 0;
	public int offsetY = 0;
	private final void markRowDirty(int row)
	{
		for (int col = this.viewCols; --col >= 0; ) {
            this.dirtyCells[col][row] = true;
        }
	}

	private final void markAllDirty()
	{
		for (int row = this.viewRows; --row >= 0; ) {
            this.markRowDirty(row);
        }
	}

	public final void refresh(int flags)
	{
		boolean rebuild = false;

		if ((flags & 0x1) != 0)
			rebuild = true;

		if ((flags & 0x2) != 0)
		{
			int sheetWidth = this.tileSheet.getWidth();
			int sheetHeight = this.tileSheet.getHeight();

			// A 64 by 32 sheet with 16-pixel tiles gives 4 by 2 = 8 cells numbered row by row, so
			// cell 5 sits at (16, 16).
			int cols = sheetWidth / this.tileWidth;
			int rows = sheetHeight / this.tileHeight;

			this.visibleCount = cols * rows;
			// The arrays are reallocated only when they must grow.
			if (this.visibleCount > this.visibleCapacity)
			{
				this.cellXs = new int[this.visibleCount];
				this.cellYs = new int[this.visibleCount];
				this.cellIndexes = new int[this.visibleCount];
				this.visibleCapacity = this.visibleCount;
			}

			int cellIdx = 0;
			for (int row = 0; row < rows; ++row)
			{
				int py = row * this.tileHeight;
				for (int col = 0; col < cols; ++col)
				{
					this.cellXs[cellIdx] = col * this.tileWidth;
					this.cellYs[cellIdx] = py;
					this.cellIndexes[cellIdx] = cellIdx;
					cellIdx++;
				}
			}

			this.animCount = (this.animSlots != null) ? this.animSlots.length : 0;
			if (this.animCount > this.animCapacity)
			{
				this.animFrameIdx = new int[this.animCount];
				this.animTimers = new long[this.animCount];
				this.changedIds = new int[this.animCount];
				this.animCapacity = this.animCount;
			}

			for (int a = 0; a < this.animCount; ++a)
			{
				this.animFrameIdx[a] = 0;
				this.animTimers[a] = 0;
				this.changedIds[a] = 0;
			}

			rebuild = true;
		}

		if (rebuild)
		{
			// One extra cell each way covers partial tiles at both edges: mapWidth 176 with
			// 16-pixel tiles gives 175 / 16 + 2 = 12 columns, or 192 pixels.
			int cols = (this.mapWidth - 1) / this.tileWidth + 2;
			int rows = (this.mapHeight - 1) / this.tileHeight + 2;
			// The cache and dirty grid are rebuilt only when the cell counts change, and the cache
			// origin and wrap then reset to 0.
			if (this.viewCols != cols || this.viewRows != rows)
			{
				this.viewCols = cols;
				this.viewRows = rows;
				this.dirtyCells = new boolean[this.viewCols][this.viewRows];

				if (this.cacheSurface != null)
				{
					this.cacheSurface.release();
				}

				this.cacheSurface = new Surface(this.viewCols * this.tileWidth, this.viewRows * this.tileHeight, true);
				this.cacheX = 0;
				this.cacheY = 0;
				this.subX = 0;
				this.subY = 0;
			}

			this.markAllDirty();
			this.dirty = true;
		}

		// Bit 0x4 forces a full repaint without any resizing.
		if ((flags & 0x4) != 0)
		{
			this.markAllDirty();
			this.dirty = true;
		}
	}

	public final void scrollTo(int x, int y)
	{
		// Scrolling from cell 10 to 13 with 12 view columns marks cache columns 10, 11 and 0; a
		// column that scrolled off shares its cache slot with the newly visible column viewCols
		// away, so either direction repaints the right slots.
		int cellX = x / this.tileWidth;
		int cellY = y / this.tileHeight;

		int min = Math.min(this.lastCellX, cellX);
		int max = Math.max(this.lastCellX, cellX);
		if (min < max)
		{
			for (int col = min; col < max; ++col)
			{
				int dCol = col % this.viewCols;
				for (int row = this.viewRows; --row >= 0; ) {
                    this.dirtyCells[dCol][row] = true;
                }
			}

			this.dirty = true;
		}

		min = Math.min(this.lastCellY, cellY);
		max = Math.max(this.lastCellY, cellY);
		if (min < max)
		{
			for (int row = min; row < max; ++row) {
                this.markRowDirty(row % this.viewRows);
            }

			this.dirty = true;
		}

		this.lastCellX = cellX;
		this.lastCellY = cellY;
		this.offsetX = x % this.tileWidth;
		this.offsetY = y % this.tileHeight;
		// With viewCols 12 and cell 30, cacheX is 24 and subX is 6.
		this.cacheX = (this.lastCellX / this.viewCols) * this.viewCols;
		this.cacheY = (this.lastCellY / this.viewRows) * this.viewRows;
		this.subX = this.lastCellX % this.viewCols;
		this.subY = this.lastCellY % this.viewRows;
	}

	public final void advanceAnimations(long dt)
	{
		int changed = 0;

		for (int a = this.animCount; --a >= 0; )
		{
			// The timer resets to 0 rather than keeping the overshoot.
			this.animTimers[a] += dt;
			if (this.animTimers[a] >= this.animDurations[a][this.animFrameIdx[a]])
			{
				this.animTimers[a] = 0;
				this.animFrameIdx[a]++;
				if (this.animFrameIdx[a] >= this.animFrames[a].length)
				{
					this.animFrameIdx[a] = 0;
				}

				int slot = this.animSlots[a];
				this.cellIndexes[slot] = this.animFrames[a][this.animFrameIdx[a]];
				// changedIds has one slot per animation, which is enough because each animation
				// changes at most once per call.
				this.changedIds[changed++] = slot;
			}
		}

		if (changed > 0)
		{
			// Mark cached cells whose tile id just changed frame
			for (int row = this.viewRows; --row >= 0; )
			{
				// A cache row before subY holds the map row one view height further on, the same
				// wrap that draw uses.
				int y = this.cacheY + row;
				if (row < this.subY) {
                    y += this.viewRows;
                }

				if (y >= this.cellRows) {
                    continue;
                }

				for (int col = this.viewCols; --col >= 0; )
				{
					int x = this.cacheX + col;
					if (col < this.subX) {
                        x += this.viewCols;
                    }

					if (x >= this.cellCols) {
                        continue;
                    }

					int id = this.cellIds[x][y];
					// A cell whose tile id matches a changed id is repainted.
					for (int i = changed; --i >= 0; )
					{
						if (this.changedIds[i] == id)
						{
							this.dirtyCells[col][row] = true;
							this.dirty = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Redraws the dirty cache cells from the tile sheet, then draws the cache on the screen with
	 * its wrap at subX, subY moved to the view's corner: four copies tile the view.
	 */
	public final void draw(Surface screen)
	{
		if (this.dirty)
		{
			for (int row = this.viewRows; --row >= 0; )
			{
				int y = this.cacheY + row + ((row < this.subY) ? this.viewRows : 0);
				for (int col = this.viewCols; --col >= 0; )
				{
					int x = this.cacheX + col + ((col < this.subX) ? this.viewCols : 0);
					// Cells past the map edge are never in view.
					if (this.dirtyCells[col][row] && x < this.cellCols && y < this.cellRows)
					{
						// The tile id goes through cellIndexes, so animated tiles draw their
						// current frame.
						int cell = this.cellIndexes[this.cellIds[x][y]];
						this.cacheSurface.drawSurfaceRegion(this.tileSheet, col * this.tileWidth, row * this.tileHeight,
							this.cellXs[cell], this.cellYs[cell], this.tileWidth, this.tileHeight);
					}
					// The flag is cleared for out-of-map cells too, so it does not linger.
					this.dirtyCells[col][row] = false;
				}
			}
			this.dirty = false;
		}

		int width = this.viewCols * this.tileWidth;
		int height = this.viewRows * this.tileHeight;
		for (int i = 0; i < 4; i++)
		{
			// Copy i shifts one cache width when bit 0 is set and one height when bit 1 is set;
			// with 16-pixel tiles, subX 6 and offsetX 5, copy 0 lands at x -101 and copy 1 at 91,
			// so map column 36 in cache column 0 appears at view column 6.
			screen.drawSurface(this.cacheSurface, (i & 1) * width - this.subX * this.tileWidth - this.offsetX,
				(i >> 1) * height - this.subY * this.tileHeight - this.offsetY);
		}
	}
}
