/*
 * Wraps an lcdui Image or an external Graphics as a drawing target. A Surface is loaded from a
 * resource path, created blank at a given size with its own Graphics, or bound to a Graphics; only
 * the latter two carry a Graphics to draw into. Clip changes are recorded and sent to the Graphics
 * lazily, just before each draw. saveClip and restoreClip keep one saved rectangle.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Surface
{
	// Maps flip modes (bit 0 horizontal, bit 1 vertical) to the transforms of lcdui.game.Sprite
	private static final int[] flipTable = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	private String imagePath = null;

	private int width = 0;
	private int height = 0;

	private Image image = null;
	private Graphics graphics = null;

	private int clipX = 0;
	private int clipY = 0;
	private int clipWidth = 0;
	private int clipHeight = 0;
	private boolean clipDirty = false;
	private int savedClipX = 0;
	private int savedClipY = 0;
	private int savedClipWidth = 0;
	private int savedClipHeight = 0;

	public Surface()
	{
	}

	/**
	 * With load false the image is read only when load is later called, as UpdateLoop does for
	 * each registered surface.
	 */
	public Surface(String path, boolean load)
	{
		this.imagePath = path;

		if (load)
		{
			this.load();
		}
	}

	public Surface(int width, int height, boolean transparent)
	{
		this.width = width;
		this.height = height;

		this.load();
	}

	public final void load()
	{
		// Once an image exists load does nothing, so repeated calls cost little; a failed resource
		// read leaves image null and a later load tries again.
		if (this.image == null)
		{
			if (this.imagePath != null)
			{
				try
				{
					this.image = Image.createImage("/" + this.imagePath);
					this.width = this.image.getWidth();
					this.height = this.image.getHeight();
				}
				catch (IOException e) {}
			}
			else
			{
				// The clip fields start at 0, so for a nonzero size this marks the clip dirty and
				// the first draw applies it.
				this.image = Image.createImage(this.width, this.height);

				this.graphics = this.image.getGraphics();
				this.setClip(0, 0, this.width, this.height);
			}
		}
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final int getHeight()
	{
		return this.height;
	}

	public final void bindGraphics(Graphics g, int width, int height)
	{
		this.graphics = g;

		this.width = 176;
		this.height = 220;

		this.clipX = 0;
		this.clipY = 0;
		this.clipWidth = this.width;
		this.clipHeight = this.height;
		// The clip is marked dirty even if the rectangle is unchanged, so the first draw sets it
		// on the newly bound Graphics.
		this.clipDirty = true;
	}

	private final void applyClip()
	{
		if (this.clipDirty)
		{
			// A negative size from an empty intersectClip is raised to 0, giving an empty clip
			// that paints nothing.
			if (this.clipWidth < 0) {
                this.clipWidth = 0;
            }

			if (this.clipHeight < 0) {
                this.clipHeight = 0;
            }

			this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

			this.clipDirty = false;
		}
	}

	/**
	 * Only one rectangle is kept, so a second save overwrites the first and saves do not nest.
	 */
	public final void saveClip()
	{
		this.savedClipX = this.clipX;
		this.savedClipY = this.clipY;
		this.savedClipWidth = this.clipWidth;
		this.savedClipHeight = this.clipHeight;
	}

	public final void setClip(int x, int y, int width, int height)
	{
		// An unchanged rectangle leaves the dirty flag alone, skipping a repeat Graphics.setClip.
		if (this.clipX != x || this.clipY != y || this.clipWidth != width || this.clipHeight != height)
		{
			this.clipX = x;
			this.clipY = y;
			this.clipWidth = width;
			this.clipHeight = height;
			this.clipDirty = true;
		}
	}

	public final boolean intersectClip(int x, int y, int width, int height)
	{
		// Clip (0,0,100,100) with (80,90,50,50) gives (80,90,20,10) and true; with (120,0,10,10)
		// the width becomes -20, the stored clip is empty and false is returned.
		int cx = Math.max(this.clipX, x);
		int cy = Math.max(this.clipY, y);
		int cw = Math.min(this.clipX + this.clipWidth, x + width) - cx;
		int ch = Math.min(this.clipY + this.clipHeight, y + height) - cy;

		this.setClip(cx, cy, cw, ch);

		if (cw > 0 && ch > 0)
		{
			return true;
		}
		else
			return false;
	}

	public final void restoreClip()
	{
		this.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
	}

	public final void setColor(int color)
	{
		this.graphics.setColor(color);
	}

	public final void resetColor(int red, int green, int blue)
	{
		this.graphics.setColor(0x000000);
	}

	public final void drawRectangle(int x, int y, int width, int height)
	{
		this.applyClip();

		this.graphics.drawRect(x, y, width, height);
	}

	public final void fillRectangle(int x, int y, int width, int height)
	{
		this.applyClip();

		this.graphics.fillRect(x, y, width, height);
	}

	public final void drawSurface(Surface surface, int x, int y)
	{
		this.applyClip();

		this.graphics.drawImage(surface.image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawSurfaceRegion(Surface surface, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight)
	{
		this.drawSurfaceFlipped(surface, x, y, 0, srcX, srcY, srcWidth, srcHeight);
	}

	public final void drawSurfaceFlipped(Surface surface, int x, int y, int flipMode, int srcX, int srcY, int srcWidth, int srcHeight)
	{
		this.applyClip();

		// Only the low two bits of flipMode select a transform; higher bits are ignored.
		this.graphics.drawRegion(surface.image, srcX, srcY, srcWidth, srcHeight, flipTable[flipMode & 0x3], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A path surface rereads its image on the next load; a blank surface gets a new image and
	 * Graphics.
	 */
	public final void release()
	{
		this.image = null;
		this.graphics = null;
	}
}
