package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The game's canvas: loads the art and sounds, plays the level with the keys each frame and draws
 * it. The left soft key restarts the level, the right one quits.
 */
public final class GameLoader extends GameCanvas
{
	static final UpdateLoop loader = new UpdateLoop();
	static final Surface sprites = new Surface("sprites.png", false);

	public GameLoader()
	{
		loader.addSurface(Game.map.tileSheet);
		loader.addSurface(sprites);
		loader.addSound(Game.tune);
		loader.addSound(Game.effect);
	}

	public final void update()
	{
		loader.step(false);
		// Sounds and surfaces are loaded before the level is built and its tune played.
		Game.start();
	}

	public final void advance(long elapsed)
	{
		// A direction held steps the walker; a fresh press is taken at once, mid-step.
		Game.walker.requestedDir[0] = isGameActionHeld(Canvas.RIGHT) ? 1 : (isGameActionHeld(Canvas.LEFT) ? -1 : 0);
		Game.walker.immediate[0] = isGameActionPressed(Canvas.LEFT) || isGameActionPressed(Canvas.RIGHT);
		if (isSoftKeyPressed(1))
			Game.loadLevel();
		if (isSoftKeyPressed(2))
			requestExit();

		Game.advance(elapsed);
		requestRepaint();
	}

	public final void render(Surface screen)
	{
		Game.map.draw(screen);
		for (int x = 0; x < Game.mapSize[0]; x++)
		{
			for (int y = 0; y < Game.mapSize[1]; y++)
			{
				// Empty object cells are skipped, and the walker is drawn last, on top.
				if (Game.layers[1][x][y].code != 97)
					drawSprite(screen, Game.layers[1][x][y], x * 16, y * 16);
			}
		}
		drawSprite(screen, Game.walker, Game.walker.offsets[0] >> 16, Game.walker.offsets[1] >> 16);
	}

	private static void drawSprite(Surface screen, Sprite sprite, int x, int y)
	{
		// The sprite sheet is one row of 16-pixel frames, so frame n starts at x = n * 16.
		screen.drawSurfaceRegion(sprites, x - Game.viewX + sprite.frameOffsetX, y - Game.viewY + sprite.frameOffsetY, sprite.frameIndex * 16, 0, 16, 16);
	}

	public final void finish(boolean restarting)
	{
		// This saves startScore, so points won on the unfinished level are not kept.
		Game.save();
		loader.releaseAll();
	}

	protected final void showNotify()
	{
		loader.resumeSounds();
		requestUpdate();
	}
}
