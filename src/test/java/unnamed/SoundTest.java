/*
 * Checks that the loader fills each SoundPlayer from its resource, and that playing one sound
 * makes it the current one and drops the other's player.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The tune and the effect as the game loads and plays them; SoundPlayer keeps its state private,
 * so it is read by reflection.
 */
public class SoundTest
{
	@Before
	public void start()
	{
		Phone.start();
	}

	private static Object field(SoundPlayer player, String name) throws Exception
	{
		Field field = SoundPlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		// For a static field such as current, player is ignored and may be null.
		return field.get(player);
	}

	@Test
	public void theLoaderReadsEachSoundAfterItsLength() throws Exception
	{
		GameLoader.loader.releaseAll();
		assertNull(field(Game.tune, "data"));
		GameLoader.loader.step(false);

		String[] names = {"tune.snd", "effect.snd"};
		SoundPlayer[] players = {Game.tune, Game.effect};
		String[] heads = {"MThd", "RIFF"};
		for (int i = 0; i < names.length; i++)
		{
			// Each resource holds a 4-byte big-endian length followed by exactly that many bytes,
			// which the player keeps as data.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + names[i]));
			byte[] expected = new byte[in.readInt()];
			in.readFully(expected);
			assertEquals(-1, in.read());
			byte[] data = (byte[]) field(players[i], "data");
			assertArrayEquals(expected, data);
			// The tune's data begins as a standard MIDI file and the effect's as a RIFF file.
			assertEquals(heads[i], new String(data, 0, 4, "US-ASCII"));
		}
	}

	@Test
	public void theTunePlaysFromALevelsStartAndCollectingPlaysTheEffectInItsPlace() throws Exception
	{
		assertSame(Game.tune, field(null, "current"));
		assertNotNull(field(Game.tune, "player"));

		Game.walker.move(3, 1);
		Phone.play(1, 200);
		// Collecting the item at (4, 1) plays the effect, which releases the tune's player.
		assertSame(Game.effect, field(null, "current"));
		assertNull(field(Game.tune, "player"));

		Game.loadLevel();
		assertSame(Game.tune, field(null, "current"));
		assertNull(field(Game.effect, "player"));
	}
}
