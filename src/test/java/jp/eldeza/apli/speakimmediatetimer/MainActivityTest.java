/*
 * Drives MainActivity against the real MainService that HostedTest hosts. It presses buttons by
 * their exact shown text, then checks the shown time, the stored preferences, the service's
 * counting flag and the activities the app asks to start. Tests that need a quiet screen begin
 * with openStopped, so no tick writes over what the buttons store, while tests of the running
 * countdown wait in real time through await. The keys "hour", "minute" and "second" hold the
 * current time, and "sethour", "setminute" and "setsecond" hold the initial time that reset brings
 * back.
 */
package jp.eldeza.apli.speakimmediatetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends HostedTest {

	/**
	 * The twelve adjust buttons, which lock disables and the time-up screen disables too; their
	 * texts use full-width signs and spaces, so each must match character for character.
	 */
	private static final String[] ADJUST = {"＋１０時", "＋１０分", "＋１０秒", "＋　１時", "＋　１分", "＋　１秒",
			"－　１時", "－　１分", "－　１秒", "－１０時", "－１０分", "－１０秒"};

	/**
	 * Formats the stored current time like Launcher.shown so the two compare directly; a missing
	 * key formats as -1, giving "-1:-1:-1".
	 */
	private String stored() {
		return String.format("%02d:%02d:%02d", preferences.getInt("hour", -1),
				preferences.getInt("minute", -1), preferences.getInt("second", -1));
	}

	private AudioManager audio() {
		return (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void launchStartsTheServiceAndCountsDownFromThreeMinutes() throws Exception {
		MainActivity activity = open().get();

		// The hosted service must be in the foreground under notification id 1 on the channel
		// "service".
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("service", notification.getChannelId());
		assertTrue(service.getTimerCountingFlg());
		// With no initial time stored the countdown starts from 00:03:00; the pattern accepts
		// 00:02:56 to 00:02:59 because one to four real-time ticks may pass before the screen is
		// read.
		await("the countdown from 00:03:00", () -> Launcher.shown(activity).matches("00:02:5[6-9]"));
		assertEquals(Launcher.shown(activity), stored());
	}

	@Test
	public void countdownGoesDownOneSecondATimeAndEndsAtZero() throws Exception {
		// Three seconds gives one tick to reach 00:00:02, then two more ticks to be timed down to
		// 00:00:00.
		preferences.edit().putInt("sethour", 0).putInt("setminute", 0).putInt("setsecond", 3).commit();
		MainActivity activity = open().get();

		await("00:00:02", () -> Launcher.shown(activity).equals("00:00:02"));
		long shownAt = System.nanoTime();
		assertEquals("00:00:02", stored());
		assertNotNull(button(activity, " 停　止 "));
		await("00:00:01", () -> Launcher.shown(activity).equals("00:00:01"));
		await("00:00:00", () -> Launcher.shown(activity).equals("00:00:00"));
		// The bound is one second, not two, because 00:00:02 may be seen up to one polling step
		// late, which shortens the measured span.
		assertTrue("two ticks take two seconds", System.nanoTime() - shownAt > 1_000_000_000L);
		// At zero the start/stop button shows start again, and reset and set become usable.
		await("the end of the countdown", () -> button(activity, " 開　始 ") != null);
		assertTrue(button(activity, "リセット").isEnabled());
		assertTrue(button(activity, "　設定　").isEnabled());
		// Only peeks, so the intent stays queued for getNextStartedActivity below; it names
		// MainActivity and carries TIMEUP as true.
		await("the time-up screen", () -> shadowOf(application).peekNextStartedActivity() != null);
		assertFalse(service.getTimerCountingFlg());
		Intent timeUp = shadowOf(application).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), timeUp.getComponent().getClassName());
		assertTrue(timeUp.getBooleanExtra(MainService.TIMEUP, false));
	}

	@Test
	public void adjustButtonsCarryBorrowAndClamp() throws Exception {
		MainActivity activity = openStopped();

		// openStopped leaves 00:00:00 shown: one hour, five tens and five ones of minutes give
		// 01:55:00, then ten more minutes carry 65 minutes into 02:05:00.
		press(activity, "＋　１時");
		press(activity, "＋１０分", 5);
		press(activity, "＋　１分", 5);
		assertEquals("01:55:00", Launcher.shown(activity));
		press(activity, "＋１０分");
		assertEquals("02:05:00", Launcher.shown(activity));
		// 02:05:00 minus one hour and five minutes, plus five seconds, is 01:00:05; taking ten
		// seconds borrows through minutes and hours to 00:59:55.
		press(activity, "－　１時");
		press(activity, "－　１分", 5);
		press(activity, "＋　１秒", 5);
		assertEquals("01:00:05", Launcher.shown(activity));
		press(activity, "－１０秒");
		assertEquals("00:59:55", Launcher.shown(activity));
		assertEquals("00:59:55", stored());

		// A hundred hours plus ten seconds would pass the top, so the time stops at 99:59:59, and
		// single steps up leave it there in both the screen and preferences.
		press(activity, "＋１０時", 10);
		press(activity, "＋１０秒");
		assertEquals("99:59:59", Launcher.shown(activity));
		press(activity, "＋　１時");
		press(activity, "＋　１分");
		press(activity, "＋　１秒");
		assertEquals("99:59:59", Launcher.shown(activity));
		assertEquals("99:59:59", stored());

		// Likewise the bottom is 00:00:00, and single steps down below it change nothing.
		press(activity, "－１０時", 10);
		press(activity, "－１０分", 6);
		press(activity, "－１０秒", 6);
		assertEquals("00:00:00", Launcher.shown(activity));
		press(activity, "－　１時");
		press(activity, "－　１分");
		press(activity, "－　１秒");
		assertEquals("00:00:00", Launcher.shown(activity));
		assertEquals("00:00:00", stored());
	}

	@Test
	public void startStopPausesAndResumesFromTheShownTime() throws Exception {
		MainActivity activity = open().get();
		await("the countdown", () -> Launcher.shown(activity).startsWith("00:02:5"));

		press(activity, " 停　止 ");
		assertFalse(service.getTimerCountingFlg());
		// The broadcast count at the moment of stop, so the await below can tell when a tick that
		// was already running has landed.
		int stoppedAt = shadowOf(application).getBroadcastIntents().size();
		// A tick already under way when stop was pressed may still store the second after.
		await("a tick", () -> shadowOf(application).getBroadcastIntents().size() > stoppedAt);
		// The time is read only after that tick lands. The service keeps broadcasting while
		// stopped, and two further broadcasts must leave the shown time unchanged.
		String held = stored();
		int ticks = shadowOf(application).getBroadcastIntents().size();
		await("two more ticks", () -> shadowOf(application).getBroadcastIntents().size() >= ticks + 2);
		assertEquals(held, Launcher.shown(activity));
		assertTrue(button(activity, "リセット").isEnabled());

		press(activity, " 開　始 ");
		assertTrue(service.getTimerCountingFlg());
		// Takes the seconds from the held time; for example "00:02:57" gives 57, and restarting
		// must show 00:02:56. The held seconds are at least 50, so the result needs no zero
		// padding.
		int second = Integer.parseInt(held.substring(6));
		await("the next second", () -> Launcher.shown(activity).equals("00:02:" + (second - 1)));
		assertFalse(button(activity, "リセット").isEnabled());
	}

	@Test
	public void setStoresTheShownTimeAsTheInitialTime() throws Exception {
		MainActivity activity = openStopped();
		// From 00:00:00 this makes 00:01:02, which set stores as the initial hour, minute and
		// second.
		press(activity, "＋　１分");
		press(activity, "＋　１秒", 2);

		press(activity, "　設定　");

		assertEquals(0, preferences.getInt("sethour", -1));
		assertEquals(1, preferences.getInt("setminute", -1));
		assertEquals(2, preferences.getInt("setsecond", -1));
		assertEquals("初期値を設定しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetBringsBackTheStoredInitialTime() throws Exception {
		MainActivity activity = openStopped();
		// The adjusted 01:00:02 must give way to the 00:00:02 that openStopped stored as initial,
		// both on screen and as the stored current time.
		press(activity, "＋　１時");
		press(activity, "＋　１秒");

		press(activity, "リセット");

		assertEquals("00:00:02", Launcher.shown(activity));
		assertEquals("00:00:02", stored());
	}

	@Test
	public void resetAfterReopeningWhileCountingBringsBackTheStoredInitialTime() throws Exception {
		// Reset must take the initial time from preferences even when a second screen joins a
		// countdown that outlived the first.
		preferences.edit().putInt("sethour", 0).putInt("setminute", 1).putInt("setsecond", 30).commit();
		ActivityController<MainActivity> first = open();
		await("the countdown", () -> Launcher.shown(first.get()).startsWith("00:01:2"));
		first.pause().stop().destroy();
		assertTrue(service.getTimerCountingFlg());

		MainActivity activity = open().get();
		press(activity, " 停　止 ");
		press(activity, "リセット");

		assertEquals("00:01:30", Launcher.shown(activity));
		assertEquals("00:01:30", stored());
	}

	@Test
	public void lockDisablesTheAdjustButtonsAndTheVolumeBarUntilPressedAgain() throws Exception {
		MainActivity activity = openStopped();
		// The volume bar is a private field, reached by name.
		SeekBar volume = ReflectionHelpers.getField(activity, "seekBar");

		press(activity, "　ロック　");
		for (String text : ADJUST) {
			assertFalse(text, button(activity, text).isEnabled());
		}
		assertFalse(volume.isEnabled());
		Button lock = button(activity, "ロック解除");
		// The lock button now reads ロック解除 in red, and the buttons listed next stay usable while
		// locked.
		assertEquals(Color.RED, lock.getCurrentTextColor());
		for (String text : new String[] {"リセット", "　設定　", " 開　始 ", "声（時）", "声（分）", "声（秒）"}) {
			assertTrue(text, button(activity, text).isEnabled());
		}

		press(activity, "ロック解除");
		for (String text : ADJUST) {
			assertTrue(text, button(activity, text).isEnabled());
		}
		assertTrue(volume.isEnabled());
		assertEquals(Color.BLACK, button(activity, "　ロック　").getCurrentTextColor());
	}

	@Test
	public void voiceSwitchesFlipTheirSettingAndColour() throws Exception {
		MainActivity activity = openStopped();
		// Each row pairs a voice button with its preference key. The getBoolean defaults are the
		// opposite of what is expected, so a key that was never written fails.
		String[][] switches = {{"声（時）", "voice_h"}, {"声（分）", "voice_m"}, {"声（秒）", "voice_s"}};
		for (String[] voice : switches) {
			press(activity, voice[0]);
			assertFalse(voice[1], preferences.getBoolean(voice[1], true));
			assertEquals(Color.DKGRAY, button(activity, voice[0]).getCurrentTextColor());
			press(activity, voice[0]);
			assertTrue(voice[1], preferences.getBoolean(voice[1], false));
			assertEquals(Color.BLUE, button(activity, voice[0]).getCurrentTextColor());
		}
	}

	@Test
	public void volumeBarSetsTheMusicVolumeOnTheNextTick() throws Exception {
		MainActivity activity = openStopped();
		SeekBar volume = ReflectionHelpers.getField(activity, "seekBar");
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		volume.setProgress(40);
		// setProgress from code does not end a drag, so the listener's onStopTrackingTouch is
		// called as a user's release would call it. At 40 it stores max times 0.4; for example, a
		// maximum of 15 stores 6.0.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(max * 0.4f, preferences.getFloat("vol", -1), 0.001f);

		press(activity, " 開　始 ");
		// The stream volume changes only when a tick runs, and it takes the stored float cut down
		// to an int.
		await("the tick to set the volume", () -> audio().getStreamVolume(AudioManager.STREAM_MUSIC) == (int) (max * 0.4f));
	}

	@Test
	public void pausingPutsBackTheVolumeSavedAtLaunchAndCloses() throws Exception {
		// The stream is at 3 before launch and 9 is stored, so after the first tick the two
		// differ, and pausing must put back 3.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		preferences.edit().putFloat("vol", 9).commit();
		ActivityController<MainActivity> screen = open();
		await("the tick to set the volume", () -> audio().getStreamVolume(AudioManager.STREAM_MUSIC) == 9);

		screen.pause();

		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void destroyingWhileCountingLeavesTheServiceCounting() throws Exception {
		ActivityController<MainActivity> screen = open();
		await("the countdown", () -> Launcher.shown(screen.get()).startsWith("00:02:5"));

		// With counting on, closing the screen must not stop the service; the stored seconds keep
		// falling by one per tick.
		screen.pause().stop().destroy();

		assertTrue(service.getTimerCountingFlg());
		int second = preferences.getInt("second", -1);
		await("the next tick", () -> preferences.getInt("second", -1) == second - 1);
	}

	@Test
	public void destroyingWhileStoppedStopsTheService() throws Exception {
		ActivityController<MainActivity> screen = open();
		// Stopped first, so destroying the screen must make the service stop itself and drop its
		// timer.
		press(screen.get(), " 停　止 ");

		screen.pause().stop().destroy();

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(ReflectionHelpers.getField(service, "timer"));
	}

	@Test
	public void menuItemsOpenThePrivacyPolicyAndTheHomePage() throws Exception {
		MainActivity activity = openStopped();

		// Menu item 1 loads the privacy policy with JavaScript off; item 2 loads the home page
		// with it on.
		assertTrue(shadowOf(activity).clickMenuItem(1));
		WebView page = activity.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/privacy_policy.html"));
		assertFalse(page.getSettings().getJavaScriptEnabled());

		assertTrue(shadowOf(activity).clickMenuItem(2));
		page = activity.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/home/"));
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void timeUpLoopsTheAlarmUntilStartStopIsPressed() throws Exception {
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// Opens the screen as the service does at time up, with the TIMEUP extra set.
		Intent timeUp = new Intent(application, MainActivity.class).putExtra(MainService.TIMEUP, true);
		MainActivity activity = (MainActivity) Launcher.start(timeUp).get();

		MediaPlayer alarm = ReflectionHelpers.getField(activity, "mp");
		assertNotNull(alarm);
		// The alarm player loops R.raw.sound; the adjust buttons, the seconds voice button and the
		// volume bar are disabled, and only stop is expected to respond.
		assertEquals(R.raw.sound, shadowOf(alarm).getSourceResId());
		assertTrue(alarm.isLooping());
		assertTrue(alarm.isPlaying());
		for (String text : ADJUST) {
			assertFalse(text, button(activity, text).isEnabled());
		}
		assertFalse(button(activity, "声（秒）").isEnabled());
		assertFalse(ReflectionHelpers.<SeekBar>getField(activity, "seekBar").isEnabled());
		assertTrue(button(activity, " 停　止 ").isEnabled());

		press(activity, " 停　止 ");

		// Stop must release the player, restore the volume of 4 set before opening, close the
		// screen and leave the service not counting.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.isFinishing());
		assertFalse(service.getTimerCountingFlg());
	}
}
