/*
 * Game object whose type code indexes spriteInfo and whose displayed frame comes from frameTable
 * at construction or from an animation driven by a BoundedValue. startAnimation installs a frame
 * script of rows {duration, frame, offsetX, offsetY}. advanceAnimation accumulates elapsed time
 * and steps the row when a duration passes. It applies the end mode at the last row and follows
 * rows with negative durations as jumps.
 */
package unnamed;

public class Sprite implements GameConstants
{
	public final int code;
	public final int baseCode;
	public final int info;

	public int state;

	public int pixelX;
	public int pixelY;

	public int tileX;
	public int tileY;

	public int frameIndex = 0;

	BoundedValue animator = null;

	public int frameOffsetX = 0;
	public int frameOffsetY = 0;

	private int[][] frames = null;

	public Sprite(int code)
	{
		this.code = code;
		// The low two bits of code select a variant: baseCode clears them, code >> 2 indexes
		// spriteInfo, and code & 3 picks a frameTable column; code 13 gives baseCode 12,
		// spriteInfo row 3, column 2.
		this.baseCode = code & ~0x3;
		this.info = spriteInfo[code >> 0x2][0x1];
		this.state = 0;

		lookupFrame();
	}

	public Sprite(int code, int tileX, int tileY, int frameIndex)
	{
		this(code);

		// This overrides any frame that lookupFrame chose from frameTable.
		this.frameIndex = frameIndex;

		this.setTileXY(tileX, tileY);
	}

	private void lookupFrame()
	{
		// Bit 0x1000000 of info enables the lookup; if no row matches baseCode, the frame and
		// offsets stay 0.
		if ((this.info & 0x1000000) != 0)
		{
			boolean found = false;
			for (int i = 0; i < frameTable.length && !found; i++)
			{
				if (this.baseCode == frameTable[i][0])
				{
					this.frameIndex = frameTable[i][1 + (this.code & 0x3)];
					this.frameOffsetX = frameOffsetsX[this.frameIndex];
					this.frameOffsetY = frameOffsetsY[this.frameIndex];

					found = true;
				}
			}
		}
	}

	private final void setTileXY(int tileX, int tileY)
	{
		this.tileX = tileX;
		this.tileY = tileY;
		this.pixelX = this.tileX * tileSize[0];
		this.pixelY = this.tileY * tileSize[1];
	}

	public final void markDirty(int regionIndex, boolean isItem)
	{
		this.state |= 0x2;
	}

	public final void startAnimation(int[][] frames, int endMode, int mode)
	{
		if (this.animator == null)
			this.animator = new BoundedValue();

		this.frames = frames;

		this.animator.endMode = endMode;
		this.animator.direction = 1;
		this.animator.lo = 0;
		// The range spans every row of frames, so frames needs at least one row, and frames[0] is
		// read below.
		this.animator.hi = frames.length - 1;

		this.animator.setValue(0);
		this.animator.duration = frames[0][0];
		// restarted forces the clamp branch on the next advance even when no step is due.
		this.animator.restarted = true;
		this.animator.elapsed = 0;
	}

	private final boolean frameDirty()
	{
		return animator.stepDue;
	}

	public final void advanceAnimation(long delta)
	{
		if (this.animator == null)
			return;

		int value = (int) delta;
		// Leftover time carries over: with duration 100 and elapsed 90, a delta of 30 steps once
		// and leaves 20; at most one step happens per call, however large delta is.
		this.animator.elapsed += value;

		this.animator.stepDue = false;
		if (this.animator.elapsed >= this.animator.duration)
		{
			this.animator.elapsed -= this.animator.duration;
			this.animator.stepDue = true;
		}

		if (frameDirty() || this.animator.restarted)
		{
			this.animator.clamp();
			this.animator.restarted = false;
		}

		if (frameDirty())
		{
			// At the end value, mode 0 stops by zeroing direction, mode 1 wraps to outMin, and
			// mode 2 reverses direction and swaps the bounds to ping-pong; other modes hold the
			// last row.
			if (this.animator.value == this.animator.outMax)
			{
				switch (this.animator.endMode)
				{
					case 0:
					{
						this.animator.direction = 0;
						break;
					}

					case 1:
					{
						this.animator.value = this.animator.outMin;
						break;
					}

					case 2:
					{
						this.animator.direction = -this.animator.direction;
						this.animator.outMax = this.animator.outMin;
						this.animator.outMin = this.animator.value;
						break;
					}

					default:
					{
						break;
					}
				}
			}
			else
			{
				this.animator.value += this.animator.direction;
			}
		}

		if (frameDirty())
		{
			int duration;
			// Negative entries are control codes: -1 jumps, -2 jumps with a random chance
			for (;;)
			{
				// The loop repeats until it reaches a row with a non-negative duration, so jump
				// rows take no time of their own.
				duration = this.frames[this.animator.value][0];
				if (duration < 0)
				{
					if (duration == -1)
					{
						this.animator.setValue(this.frames[this.animator.value][1]);
					}
					else if (duration == -2)
					{
						// Masking gives a non-negative 31-bit value, so column 1 is a threshold
						// out of 2^31: 0x40000000 gives roughly even odds of taking the jump.
						if ((GameCanvas.nextRandom() & 0x7FFFFFFF) <= this.frames[this.animator.value][1])
						{
							this.animator.setValue(this.frames[this.animator.value][2]);
						}
						else
							this.animator.setValue(this.animator.value + 1);
					}

					continue;
				}

				break;
			}

			this.animator.duration = duration;
		}

		// This runs on every call, so the shown frame follows jumps and wraps at once.
		this.frameIndex = this.frames[this.animator.value][1];
		this.frameOffsetX = this.frames[this.animator.value][2];
		this.frameOffsetY = this.frames[this.animator.value][3];
	}
}
