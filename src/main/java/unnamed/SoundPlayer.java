/*
 * Wraps one sound resource for MMAPI playback. loadData reads a length-prefixed byte block from
 * the resource, and play builds a Player from those bytes on first use, picking a MIDI or WAV
 * content type by soundType. The static current field lets play release the previous instance's
 * Player before this one takes over. Every media exception is swallowed, so a failed step leaves
 * player null and later calls do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	private static SoundPlayer current = null;

	private String resourcePath = null;

	/**
	 * 1 selects MIDI and 2 selects WAV; any other value never creates a Player, so play has
	 * nothing to start.
	 */
	private int soundType = 0;

	private boolean playing = false;

	private int volume = 0;
	/**
	 * Read by resume: when false, resume marks a stopped sound as not playing instead of starting
	 * it again; no code here clears it once set.
	 */
	private boolean restartRequested = false;

	private byte[] data = null;

	private Player player = null;

	private VolumeControl volumeControl = null;

	public SoundPlayer(String resourcePath, int soundType)
	{
		this.resourcePath = resourcePath;
		this.soundType = soundType;
	}

	public final void setVolume(int volume)
	{
		this.volume = volume;

		this.applyVolume();
	}

	public final void requestRestart(boolean force)
	{
		this.restartRequested = true;
	}

	private final void applyVolume()
	{
		// A volume set before a Player exists is only stored; play applies it after creating the
		// Player.
		if (this.player != null && this.volumeControl != null)
		{
			this.volumeControl.setLevel(this.volume);
		}
	}

	public final void loadData()
	{
		DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/" + this.resourcePath));
		try
		{
			// Resource layout is a 4-byte big-endian length followed by that many bytes; a missing
			// resource or short read leaves data null or partly filled, since the exception is
			// caught.
			this.data = new byte[dis.readInt()];
			dis.readFully(this.data);
			dis.close();
		}
		catch (Exception e) {}
	}

	private final void createPlayer(String typePrimary, String typeFallback)
	{
		if (this.data == null)
			return;

		try
		{
			this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), typePrimary);
		}
		catch (Exception e) {}

		// The fallback type is tried only if the primary type failed; for MIDI the fallback passed
		// is null.
		if (this.player == null)
		{
			try
			{
				this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), typeFallback);
			}
			catch (Exception e) {}
		}

		if (this.player != null)
		{
			try
			{
				// Realizing and prefetching up front acquires resources so that start has less
				// work to do.
				this.player.realize();
			}
			catch (Exception e) {}

			try
			{
				this.player.prefetch();
			}
			catch (Exception e) {}

			try
			{
				this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
			}
			catch (Exception e) {}
		}
	}

	public final void play(int loopCount)
	{
		if (current != this)
		{
			if (current != null)
			{
				current.releasePlayer();
			}

			current = this;

			switch (this.soundType)
			{
				case 1:
				{
					if (this.player == null)
					{
						this.createPlayer("audio/midi", null);
					}
					break;
				}

				case 2:
				{
					if (this.player == null)
					{
						this.createPlayer("audio/x-wav", "audio/wav");
					}
					break;
				}

				default:
				{
					break;
				}
			}

			this.applyVolume();
		}

		// A sound already running is stopped before start is called again; playing becomes true
		// only if start does not throw.
		this.stop();

		if (this.player != null)
		{
			try
			{
				this.player.start();
				if (this.soundType == 1)
				{
					// After a MIDI start the calling thread sleeps 50 ms.
					Thread.sleep(50L);
				}

				this.playing = true;
			}
			catch (Exception e) {}
		}
	}

	public final void resume()
	{
		// Prefetched while playing is set: playback has stopped, e.g. after a pause.
		if (this.playing && this.player != null && this.player.getState() == Player.PREFETCHED)
		{
			// With a restart requested the stopped sound starts again and playing stays true;
			// non-MIDI returns at once, MIDI also sleeps 50 ms as in play.
			if (this.restartRequested)
			{
				try
				{
					this.player.start();
					if (this.soundType != 1)
						return;
					Thread.sleep(50L);
				}
				catch (Exception e) {}
			}
			else
				this.playing = false;
		}
	}

	public final void stop()
	{
		// stop is only called on a running player.
		if (this.player != null && this.player.getState() == Player.STARTED)
		{
			try
			{
				this.player.stop();
			}
			catch (Exception e) {}
		}

		// playing is cleared even when there is no Player or it was not running.
		this.playing = false;
	}

	private final void releasePlayer()
	{
		this.stop();

		if (this.player != null)
		{
			try
			{
				this.player.deallocate();
			}
			catch (Exception e) {}

			try
			{
				this.player.close();
			}
			catch (Exception e) {}

			// With player null, play creates a fresh Player when this instance becomes current
			// again.
			this.player = null;
			this.volumeControl = null;
		}
	}

	public final void dispose()
	{
		if (current == this)
		{
			current = null;
		}

		this.releasePlayer();

		// Without data, play cannot create a Player until loadData runs again.
		this.data = null;
	}
}
