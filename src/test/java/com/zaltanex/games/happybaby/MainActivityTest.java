/*
 * Drives MainActivity through Robolectric and checks what each user action leaves on screen, in
 * stored settings and in the activity's private fields. Each test builds a fresh activity with
 * setup(), acts on it through the helpers below, then asserts. The helpers send raw touch events,
 * click views, run the pollution timer's task by hand, or read fields by name with
 * ReflectionHelpers, so those names must match MainActivity's fields for the lookups to work.
 * Stored values outlast the activity, so a second activity built in the same test sees them.
 */
package com.zaltanex.games.happybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltanex.games.happybaby.storage.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The game screen's jobs, run from MainActivity as Android starts it. The default display is
 * 320 pixels wide at density 1, so the top band is the first 132 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs before every test, so each MediaPlayer the activity creates can be prepared and report
	 * a length.
	 */
	@Before
	public void knowTheMusic() {
		// Robolectric's MediaPlayer knows no media until told; here every source lasts a minute.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Writes and commits the best score before the activity is built, so onCreate can read it
	 * back; init runs first with the test application.
	 */
	private static void storeBest(int best) {
		ConfigStore.init(RuntimeEnvironment.getApplication());
		ConfigStore.putInt("best", best);
		ConfigStore.commit();
	}

	/**
	 * Opens the "config" preferences so asserts can check what was persisted; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the view's drawable was made from, so an image can be compared with an
	 * R.drawable id; the view must be an ImageView with a drawable set.
	 */
	private static int shown(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends one event at (x, y) through the activity's whole dispatch path and returns whether
	 * anything consumed it; down time and event time are both now.
	 */
	private static boolean touch(MainActivity activity, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		return activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Each tap is a down and an up at (100, 300), below the top band and on the left half of the
	 * 320-pixel screen.
	 */
	private static void tap(MainActivity activity, int times) {
		for (int i = 0; i < times; i++) {
			touch(activity, MotionEvent.ACTION_DOWN, 100, 300);
			touch(activity, MotionEvent.ACTION_UP, 100, 300);
		}
	}

	/** The wall-clock timer is stopped and its task run by hand, one call a second. */
	private static void tick(MainActivity activity, int seconds) {
		((Timer) ReflectionHelpers.getField(activity, "pollutionTimer")).cancel();
		// Runs whatever the activity already posted to the main thread, so the hand-run ticks
		// start from a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		TimerTask task = ReflectionHelpers.getField(activity, "pollutionTask");
		for (int i = 0; i < seconds; i++) {
			task.run();
		}
		// Drains anything the ticks posted back to the main thread, so the shown pollution is
		// current before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int released(SoundPool pool) {
		// PlayerBase's state, which release() sets to 0.
		return ReflectionHelpers.getField(pool, "mState");
	}

	private static Dialog openSettings(MainActivity activity) {
		activity.findViewById(R.id.btn_setting).performClick();
		// The latest dialog shown is taken to be the settings dialog, so no other dialog may open
		// in between.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void startsOnGameScreen() {
		storeBest(7);

		// setup() takes the activity through create, start, resume and visible.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("7", text(activity, R.id.tv_best));
		assertEquals("0", text(activity, R.id.tv_score));
		assertEquals("500", text(activity, R.id.tv_pollution));
	}

	@Test
	public void touchPlantsSeedAndGrowsIt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView baby = activity.findViewById(R.id.iv_baby);
		ViewGroup container = activity.findViewById(R.id.rl_container);
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");

		// The down event is consumed; at x 100 the baby faces left, with left margin 100 - 85 + 75
		// = 90 and top margin 300 - 107 - 70 = 123, the score counts the touch and the tree sound
		// plays.
		assertTrue(touch(activity, MotionEvent.ACTION_DOWN, 100, 300));
		assertEquals(R.drawable.baby_l, shown(baby));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baby.getLayoutParams();
		assertEquals(100 - 85 + 75, params.leftMargin);
		assertEquals(300 - 107 - 70, params.topMargin);
		assertEquals("1", text(activity, R.id.tv_score));
		// The touch adds three views to the container, which started with one.
		assertEquals(4, container.getChildCount());
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tree));

		touch(activity, MotionEvent.ACTION_UP, 100, 300);
		assertEquals(R.drawable.baby, shown(baby));
		// Twenty seconds of main-looper time is enough for the added views to be removed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(1, container.getChildCount());

		touch(activity, MotionEvent.ACTION_DOWN, 260, 300);
		assertEquals(R.drawable.baby_r, shown(baby));
		// On the right, at x 260, the sign flips: 260 - 85 - 75 = 100.
		assertEquals(260 - 85 - 75, ((FrameLayout.LayoutParams) baby.getLayoutParams()).leftMargin);

		// A finger dragged up into the top band still ends its touch there.
		touch(activity, MotionEvent.ACTION_UP, 260, 100);
		assertEquals(R.drawable.baby, shown(baby));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void touchInTopBandChangesNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup container = activity.findViewById(R.id.rl_container);

		// y 131 is the last row of the 132-pixel band, so the event is not consumed and score,
		// container and image stay as they were.
		assertFalse(touch(activity, MotionEvent.ACTION_DOWN, 100, 131));

		assertEquals("0", text(activity, R.id.tv_score));
		assertEquals(1, container.getChildCount());
		assertEquals(R.drawable.baby, shown(activity.findViewById(R.id.iv_baby)));
	}

	@Test
	public void everyTwentiethAndHundredthTapPlayItsOwnSound() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");

		// Of 100 taps, the 100th plays po2, taps 20, 40, 60 and 80 play po1, and the other 95 play
		// tree, so each tap plays exactly one sound.
		tap(activity, 100);

		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.po2).size());
		assertEquals(4, shadowOf(pool).getResourcePlaybacks(R.raw.po1).size());
		assertEquals(95, shadowOf(pool).getResourcePlaybacks(R.raw.tree).size());
	}

	@Test
	public void pollutionFollowsTimeAndTaps() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView pollution = activity.findViewById(R.id.tv_pollution);
		View overlay = activity.findViewById(R.id.view_pollution);

		// From 500, 48 one-second ticks raise pollution by 24, and at 524 the overlay is fully
		// opaque.
		tick(activity, 48);
		assertEquals("524", pollution.getText().toString());
		assertEquals(255, overlay.getBackground().getAlpha());

		// Ten taps take 40 off, giving 484, and the overlay alpha drops to 242.
		tap(activity, 10);
		assertEquals("484", pollution.getText().toString());
		assertEquals(242, overlay.getBackground().getAlpha());

		// At 4 a tap, 130 taps would take 520 off 484, yet the reading stops at 0 and the overlay
		// turns fully clear.
		tap(activity, 130);
		assertEquals("0", pollution.getText().toString());
		assertEquals(0, overlay.getBackground().getAlpha());
	}

	@Test
	public void bestScoreIsSavedAndKeptAcrossRestart() {
		storeBest(2);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		// One tap scores 1, below the stored best of 2, so the best stays; two more reach 3, which
		// is both shown and written to the preferences at once.
		tap(controller.get(), 1);
		assertEquals("2", text(controller.get(), R.id.tv_best));
		tap(controller.get(), 2);
		assertEquals("3", text(controller.get(), R.id.tv_best));
		assertEquals(3, config().getInt("best", 0));
		// A full teardown and a fresh activity show that the saved best is read back on create.
		controller.pause().stop().destroy();

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("3", text(again, R.id.tv_best));
	}

	@Test
	public void leavingStopsAndComingBackRestarts() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		tap(activity, 2);
		TimerTask task = ReflectionHelpers.getField(activity, "pollutionTask");
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		MediaPlayer music = ReflectionHelpers.getField(activity, "bgmPlayer");

		// Stopping cancels the pollution task, so cancel() now reports false; the SoundPool is
		// released and the music is not playing.
		controller.pause().stop();
		assertFalse(task.cancel());
		assertEquals(0, released(pool));
		assertFalse(music.isPlaying());

		// Restart resets score and pollution and builds a new timer task, a new SoundPool and a
		// new playing MediaPlayer; cancel() returns true only for a task still scheduled, and also
		// stops it for the rest of the test.
		controller.restart().resume();
		assertEquals("0", text(activity, R.id.tv_score));
		assertEquals("500", text(activity, R.id.tv_pollution));
		assertTrue(((TimerTask) ReflectionHelpers.getField(activity, "pollutionTask")).cancel());
		assertNotSame(pool, ReflectionHelpers.getField(activity, "soundPool"));
		music = ReflectionHelpers.getField(activity, "bgmPlayer");
		assertTrue(music.isPlaying());

		// Covered without being stopped, it comes back with one player only.
		controller.pause().resume();
		// END is the state a MediaPlayer reaches after release(), so the player from before the
		// pause was let go.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void settingsButtonOpensDialogShowingTheSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Dialog dialog = openSettings(activity);

		// Both icons start on, as nothing has been stored for either setting yet.
		assertTrue(dialog.isShowing());
		assertEquals(R.drawable.music_on, shown(dialog.findViewById(R.id.icon_music)));
		assertEquals(R.drawable.sounds_on, shown(dialog.findViewById(R.id.icon_sounds)));
	}

	@Test
	public void musicButtonFlipsMusicAndTheSettingHolds() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		MediaPlayer music = ReflectionHelpers.getField(activity, "bgmPlayer");
		Dialog dialog = openSettings(activity);

		// Turning music off updates the icon, stores MUSIC_ON false and stops the player; each
		// getBoolean default is the opposite of the expected value, so a missing key fails the
		// check.
		click(dialog, R.id.btn_music);
		assertEquals(R.drawable.music_off, shown(dialog.findViewById(R.id.icon_music)));
		assertFalse(config().getBoolean("MUSIC_ON", true));
		assertFalse(music.isPlaying());

		click(dialog, R.id.btn_music);
		assertEquals(R.drawable.music_on, shown(dialog.findViewById(R.id.icon_music)));
		assertTrue(config().getBoolean("MUSIC_ON", false));
		// The field is read again because the player that plays and loops after turning music back
		// on may be a new object.
		music = ReflectionHelpers.getField(activity, "bgmPlayer");
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());

		click(dialog, R.id.btn_music);
		controller.pause().stop().destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With music stored as off, the new activity creates no player and its dialog shows the
		// off icon.
		assertNull(ReflectionHelpers.getField(again, "bgmPlayer"));
		assertEquals(R.drawable.music_off, shown(openSettings(again).findViewById(R.id.icon_music)));
	}

	@Test
	public void soundsButtonFlipsSoundsAndTheSettingHolds() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		Dialog dialog = openSettings(activity);

		click(dialog, R.id.btn_sounds);
		assertEquals(R.drawable.sounds_off, shown(dialog.findViewById(R.id.icon_sounds)));
		assertFalse(config().getBoolean("SOUND_ON", true));
		// Turning sounds off releases the pool.
		assertEquals(0, released(pool));

		click(dialog, R.id.btn_sounds);
		assertEquals(R.drawable.sounds_on, shown(dialog.findViewById(R.id.icon_sounds)));
		assertTrue(config().getBoolean("SOUND_ON", false));
		// Turning sounds on puts a new pool in the field, and a tap plays tree on it.
		pool = ReflectionHelpers.getField(activity, "soundPool");
		tap(activity, 1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tree));

		click(dialog, R.id.btn_sounds);
		controller.pause().stop().destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// As with music, sounds stored as off mean no pool is created.
		assertNull(ReflectionHelpers.getField(again, "soundPool"));
		assertEquals(R.drawable.sounds_off, shown(openSettings(again).findViewById(R.id.icon_sounds)));
	}

	@Test
	public void rateUsOpensTheStoreElseItsWebPageElseNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Uri market = Uri.parse("market://details?id=com.zaltanex.games.happybaby");
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.zaltanex.games.happybaby");

		Dialog dialog = openSettings(activity);
		click(dialog, R.id.btn_rate_us);
		// With nothing able to handle either link, no activity starts, yet the dialog still
		// closes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(dialog.isShowing());

		// Once a browser answers the web link, that link is opened.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web),
				ShadowResolveInfo.newResolveInfo("Browser", "browser", "browser.View"));
		click(openSettings(activity), R.id.btn_rate_us);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

		// When the market link resolves too, it is chosen over the web page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market),
				ShadowResolveInfo.newResolveInfo("Store", "store", "store.View"));
		click(openSettings(activity), R.id.btn_rate_us);
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void closeButtonClosesTheDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = openSettings(activity);

		click(dialog, R.id.btn_close);

		assertFalse(dialog.isShowing());
	}
}
