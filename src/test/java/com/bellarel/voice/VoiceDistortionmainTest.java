/*
 * Robolectric tests that drive VoiceDistortionmain the way a user would, through its record and
 * play buttons, speed slider and options menu. The private recorder and sound pool are read by
 * reflection, so the tests can check the recorder's settings and state and each playback's rate
 * and volume. The tests also cover the music stream volume and speaker the app sets while playing,
 * and the volume it puts back when it closes.
 */
package com.bellarel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceDistortionmainTest {

	/**
	 * The tests expect this path both as the recorder's output file and as the sound pool's load
	 * path.
	 */
	private static final String TEMP = "/sdcard/FunnyVoice/temp.3gp";

	private ActivityController<VoiceDistortionmain> controller;
	private VoiceDistortionmain activity;

	/** Starts the app as its launcher does. */
	private void launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the manifest's launcher entry is this activity, so every test starts from
		// the real entry point.
		assertEquals(VoiceDistortionmain.class.getName(), launcher.getComponent().getClassName());
		// setup runs the whole start-up lifecycle, so views and listeners exist before any press.
		controller = Robolectric.buildActivity(VoiceDistortionmain.class, launcher).setup();
		activity = controller.get();
	}

	private Button button(int id) {
		return activity.findViewById(id);
	}

	private void press(int id) {
		// checkedPerformClick refuses a disabled or hidden button, so pressing Play while it is
		// disabled fails the test instead of doing nothing.
		assertTrue(shadowOf(button(id)).checkedPerformClick());
	}

	private ShadowMediaRecorder recorder() {
		// Reads the fields fresh on every call, so after a new recording starts it returns the new
		// recorder. Renaming audiorec or recorder breaks this helper.
		AudioRegister audiorec = ReflectionHelpers.getField(activity, "audiorec");
		MediaRecorder recorder = ReflectionHelpers.getField(audiorec, "recorder");
		return shadowOf(recorder);
	}

	private List<ShadowSoundPool.Playback> playbacks() {
		SoundPool pool = ReflectionHelpers.getField(activity, "mSoundPool");
		// Returns only the plays of sounds loaded from TEMP, in the order they were played.
		return shadowOf(pool).getPathPlaybacks(TEMP);
	}

	private AudioManager audio() {
		return activity.getSystemService(AudioManager.class);
	}

	@Test
	public void startsOnTheMainScreen() {
		launch();
		SeekBar seek = activity.findViewById(R.id.SeekBar01);
		assertEquals(20, seek.getMax());
		// Another test expects progress 15 to play at 1.5 and 5 at 0.5, so this starting value of
		// 10 on a scale of 20 matches normal speed.
		assertEquals(10, seek.getProgress());
		// Play stays disabled until a recording has finished.
		assertFalse(button(R.id.Button03).isEnabled());
		assertEquals(activity.getString(R.string.RecBut), button(R.id.Button01).getText());
	}

	@Test
	public void recordsThenLoadsTheRecording() {
		launch();
		press(R.id.Button01);
		// Keeps this recorder's shadow, because its state is checked again after stopping.
		ShadowMediaRecorder first = recorder();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, first.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, first.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, first.getAudioEncoder());
		assertEquals(TEMP, first.getOutputPath());
		assertEquals(activity.getString(R.string.StopBut), button(R.id.Button01).getText());
		assertFalse(button(R.id.Button03).isEnabled());

		press(R.id.Button01);
		// Stopping must release the recorder, not just stop it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
		assertEquals(activity.getString(R.string.RecBut), button(R.id.Button01).getText());
		assertTrue(button(R.id.Button03).isEnabled());

		press(R.id.Button01);
		// A third press starts a new recording, and Play is disabled again while it runs.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertFalse(button(R.id.Button03).isEnabled());
	}

	/** A recorder whose prepare fails, as when its output folder is missing. */
	@Implements(MediaRecorder.class)
	public static class ShadowFailingRecorder {
		@Implementation
		protected void prepare() throws IOException {
			throw new IOException("no output folder");
		}
	}

	@Test
	@Config(shadows = ShadowFailingRecorder.class)
	public void aRecordingThatFailsToStartLeavesTheRecButton() {
		launch();
		press(R.id.Button01);
		assertEquals(activity.getString(R.string.RecBut), button(R.id.Button01).getText());
		press(R.id.Button01);
		assertEquals(activity.getString(R.string.RecBut), button(R.id.Button01).getText());
		assertFalse(button(R.id.Button03).isEnabled());
	}

	@Test
	public void playsAtTheSliderSpeedAtFullVolume() {
		launch();
		press(R.id.Button01);
		press(R.id.Button01);
		SeekBar seek = activity.findViewById(R.id.SeekBar01);
		seek.setProgress(15);
		press(R.id.Button03);
		seek.setProgress(5);
		press(R.id.Button03);

		List<ShadowSoundPool.Playback> played = playbacks();
		assertEquals(2, played.size());
		assertEquals(1.5f, played.get(0).rate, 0.001f);
		assertEquals(0.5f, played.get(1).rate, 0.001f);
		// A loop of 0 plays the sound once.
		assertEquals(0, played.get(0).loop);
		AudioManager audio = audio();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Playing raises the music stream to its maximum and switches on the speaker.
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume passed to the pool is the stream maximum as a float, not a 0 to 1 fraction.
		assertEquals((float) max, played.get(0).leftVolume, 0.001f);
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void closingRestoresTheVolumeOfBeforeTheFirstPlay() {
		launch();
		// Set after launch but before any play, so 3 is the level to restore. The two plays check
		// that the second one does not save the already-raised maximum in its place.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		press(R.id.Button01);
		press(R.id.Button01);
		press(R.id.Button03);
		press(R.id.Button03);
		controller.destroy();
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void closingWithoutPlayLeavesTheVolume() {
		launch();
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// With no play the volume was never changed, so closing must leave 4 as it is.
		controller.destroy();
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void closingWhileRecordingReleasesTheRecorder() {
		launch();
		press(R.id.Button01);
		ShadowMediaRecorder recording = recorder();
		// Destroying the activity mid-recording must release the running recorder.
		controller.destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
	}

	@Test
	public void infoOpensTheInfoScreen() {
		launch();
		// Acts as if the user picked the info item from the options menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.info, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Info.class.getName(), started.getComponent().getClassName());
		// Builds the started screen to check that its layout shows the website text.
		Info info = Robolectric.buildActivity(Info.class, started).setup().get();
		TextView website = info.findViewById(R.id.website);
		assertEquals(info.getString(R.string.website), website.getText());
		// Opening info must not close the main screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void quitFinishesTheMainScreen() {
		launch();
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.quit, 0);
		assertTrue(activity.isFinishing());
	}
}
