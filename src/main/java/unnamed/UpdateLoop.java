/*
 * Keeps registered surfaces and sounds and loads their resources in registration order, surfaces
 * first. run loads everything and yields the thread after each item so that it shares the CPU when
 * started on its own thread; step does the same load without yielding. releaseAll frees every
 * image and sound player, and resumeSounds passes resume to each sound.
 */
package unnamed;

import java.util.Vector;

public final class UpdateLoop implements Runnable
{
	private Vector surfaces = new Vector();
	private Vector sounds = new Vector();
	private int changeCount = 0;
	private int tickCount = 0;

	public UpdateLoop()
	{
	}

	public final void addSurface(Surface s)
	{
		surfaces.addElement(s);
		changeCount++;
	}

	public final void addSound(SoundPlayer sp)
	{
		sounds.addElement(sp);
		changeCount++;
	}

	private final void updateAll(boolean checkChanges)
	{
		Surface s;
		SoundPlayer sp;
		int count;

		count = surfaces.size();
		for (int i = 0; i < count; i++)
		{
			s = (Surface) surfaces.elementAt(i);
			// Surface.load skips images already loaded, but loadData reads the sound resource
			// again on every pass.
			s.load();
			// Counts the items loaded in this pass; step and releaseAll reset it.
			tickCount++;

			if (checkChanges)
			{
				Thread.yield();
			}
		}

		count = sounds.size();
		for (int i = 0; i < count; i++)
		{
			sp = (SoundPlayer) sounds.elementAt(i);
			sp.loadData();
			tickCount++;

			if (checkChanges)
			{
				Thread.yield();
			}
		}
	}

	public final void step(boolean checkChanges)
	{
		tickCount = 0;
		updateAll(false);
	}

	public final void run()
	{
		updateAll(true);
	}

	public final void resumeSounds()
	{
		int count = sounds.size();
		for (int i = 0; i < count; i++)
		{
			SoundPlayer sp = (SoundPlayer) sounds.elementAt(i);
			sp.resume();
		}
	}

	public final void releaseAll()
	{
		Surface s;
		SoundPlayer sp;
		int count;

		count = surfaces.size();
		for (int i = 0; i < count; i++)
		{
			s = (Surface) surfaces.elementAt(i);
			s.release();
		}

		count = sounds.size();
		for (int i = 0; i < count; i++)
		{
			sp = (SoundPlayer) sounds.elementAt(i);
			sp.dispose();
		}

		tickCount = 0;
	}
}
