/*
 * Checks tiSoundManager's sound table against Robolectric's MediaPlayer shadow. It covers adding
 * files, failed adds, play, pause, stop, volume, looping, seeking, pausing with the scenario, and
 * releasing on scene close. Id 0 addresses the whole table: isPlaying(0) is true with only the
 * engine sound playing, and play(0) and pause(0) act on both sounds.
 */
package ti.dfusionmobile.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.GameScreenHost;
import ti.dfusionmobile.render.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class tiSoundManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void resetEngine() {
		GameScreenHost.reset();
	}

	private String sound(String name) throws Exception {
		// The shadow MediaPlayer only prepares sources it has media info for, so each file is
		// registered with a 5000 ms duration.
		File file = folder.newFile(name);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		return file.getPath();
	}

	@Test
	public void engineSoundsPlayPauseStopAndFollowTheScene() throws Exception {
		GameScreenHost host = new GameScreenHost();
		tiSoundManager sounds = (tiSoundManager) host.engine.soundManager;
		int engineSound = sounds.add_media_fs(sound("engine.ogg"));
		int hornSound = sounds.add_media_fs(sound("horn.ogg"));
		// Resource id 0 cannot be loaded, so add_media returns -1, as does a file whose data
		// source throws.
		assertEquals(-1, sounds.add_media(0));
		String unreadable = folder.newFile("unreadable.ogg").getPath();
		ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("cannot open"));
		assertEquals(-1, sounds.add_media_fs(unreadable));
		// Failed adds leave no entry, so only the two good sounds are in _sounds.
		assertEquals(2, ReflectionHelpers.<Map<Integer, MediaPlayer>>getField(sounds, "_sounds").size());
		MediaPlayer engine = ReflectionHelpers.<Map<Integer, MediaPlayer>>getField(sounds, "_sounds").get(engineSound);
		// New sounds loop by default.
		assertTrue(engine.isLooping());

		assertTrue(sounds.play(engineSound));
		assertTrue(sounds.isPlaying(engineSound));
		assertTrue(sounds.isPlaying(0));
		// setVolume answers 0 for id 0 and 1 for a single sound, even with a volume above 1.
		assertEquals(0, sounds.setVolume(0, 0.5f));
		assertEquals(1, sounds.setVolume(engineSound, 3f));
		sounds.setLooping(engineSound, false);
		assertFalse(engine.isLooping());
		sounds.seekTo(engineSound, 1200);
		shadowOf(Looper.getMainLooper()).idle();
		// The range allows for playback moving on after the seek.
		assertTrue(engine.getCurrentPosition() >= 1200 && engine.getCurrentPosition() < 2000);

		// Pausing the scenario stops sounds on the next frame. Playing it again resumes only the
		// sound that was playing, so the horn stays silent.
		host.component.pauseScenario();
		StandInGL.drive(host.view, false, 1);
		assertFalse(sounds.isPlaying(0));
		host.component.playScenario();
		StandInGL.drive(host.view, false, 1);
		assertTrue(sounds.isPlaying(engineSound));
		assertFalse(sounds.isPlaying(hornSound));

		sounds.pause(engineSound);
		assertFalse(sounds.isPlaying(engineSound));
		sounds.play(hornSound);
		// stop also rewinds the sound to position 0.
		sounds.stop(hornSound);
		assertFalse(sounds.isPlaying(hornSound));
		assertEquals(0, ReflectionHelpers.<Map<Integer, MediaPlayer>>getField(sounds, "_sounds").get(hornSound).getCurrentPosition());

		sounds.play(0);
		assertTrue(sounds.isPlaying(engineSound) && sounds.isPlaying(hornSound));
		sounds.pause(0);
		assertFalse(sounds.isPlaying(0));

		sounds.onSceneClose();
		assertFalse(sounds.isPlaying(0));
		// onSceneClose releases each player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(engine).getState());
	}
}
