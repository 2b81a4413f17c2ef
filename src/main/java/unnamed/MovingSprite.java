/*
 * Sprite that tracks a move between map tiles: it keeps the tile it came from, the tile it heads
 * for, and a moving flag mirrored in bit 0 of state. moveTo acts only when bit 0x80000 of info is
 * set.
 */
package unnamed;

public final class MovingSprite extends Sprite
{
	public int extraX = 0;
	public int extraY = 0;
	public int prevTileX = 0;
	public int prevTileY = 0;
	public int targetTileX = 0;
	public int targetTileY = 0;
	public boolean moving = false;

	public MovingSprite(short spriteCode)
	{
		super(spriteCode);
	}

	public MovingSprite(short spriteCode, int cellX, int cellY)
	{
		this(spriteCode);

		this.tileX = cellX;
		this.targetTileX = cellX;
		this.prevTileX = cellX;
		this.tileY = cellY;
		this.targetTileY = cellY;
		this.prevTileY = cellY;
		// Pixel position is tile times tile size; with tileSize[0] of 16, tile 3 gives pixel 48.
		this.pixelX = this.tileX * tileSize[0x0];
		this.pixelY = this.tileY * tileSize[0x1];
	}

	public final void moveTo(int targetX, int targetY, boolean teleport)
	{
		if ((this.info & 0x80000) != 0)
		{
			if (teleport)
			{
				this.targetTileX = (this.tileX = targetX);
				this.targetTileY = (this.tileY = targetY);

				this.prevTileX = this.tileX;
				this.prevTileY = this.tileY;
				// The teleport branch computes pixels as tileScale times the tile shifted left 16
				// bits, not as tileSize times the tile like the other branch and the constructor.
				this.pixelX = tileScale[0x0] * (this.tileX << 0x10);
				this.pixelY = tileScale[0x1] * (this.tileY << 0x10);
				this.state &= ~0x1;
				this.moving = false;
			}
			else
			{
				// The start tile is recorded and the pixel position snaps to it, so the move
				// begins from a whole tile.
				this.prevTileX = this.tileX;
				this.prevTileY = this.tileY;
				this.targetTileX = targetX;
				this.targetTileY = targetY;
				this.pixelX = this.tileX * tileSize[0x0];
				this.pixelY = this.tileY * tileSize[0x1];

				// A move to the tile already occupied counts as no move, so bit 0 and moving are
				// cleared.
				if (this.targetTileX == this.prevTileX && this.targetTileY == this.prevTileY)
				{
					this.state &= ~0x1;
					this.moving = false;
				}
				else
				{
					this.state |= 0x1;
					this.moving = true;
				}
			}
		}
	}
}
