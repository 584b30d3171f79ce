package jp.eldeza.apli.speakimmediatetimer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as the launcher joins it: the real MainService bound to each MainActivity opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	protected Application application;
	protected SharedPreferences preferences;
	protected MainService service;

	@Before
	public void hostService() {
		application = RuntimeEnvironment.getApplication();
		preferences = application.getSharedPreferences("speakimmediatetimer", Context.MODE_PRIVATE);
		service = Launcher.host();
	}

	@After
	public void endService() {
		// Ends the timer thread, so that no tick reaches the next test.
		service.onDestroy();
	}

	/** Opens the activity that the launcher icon opens. */
	@SuppressWarnings("unchecked")
	protected ActivityController<MainActivity> open() throws Exception {
		return (ActivityController<MainActivity>) Launcher.launch();
	}

	/**
	 * Opens the screen with a stored initial time of 00:00:02 and waits for it to time up, which
	 * leaves it stopped with no ticks that could write over what its buttons store.
	 */
	protected MainActivity openStopped() throws Exception {
		preferences.edit().putInt("sethour", 0).putInt("setminute", 0).putInt("setsecond", 2).commit();
		MainActivity activity = open().get();
		await("the countdown to end", () -> button(activity, " 開　始 ") != null);
		// The service's timer thread asks for the time-up screen last, after the broadcast.
		await("the time-up screen", () -> shadowOf(application).peekNextStartedActivity() != null);
		return activity;
	}

	/** The button that the screen shows with this text, or null. */
	protected static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static Button button(MainActivity activity, String text) {
		return button(activity.getWindow().getDecorView(), text);
	}

	/** Presses the button with this text, as many times as given. */
	protected static void press(MainActivity activity, String text, int times) {
		Button button = button(activity, text);
		assertTrue("no button " + text, button != null);
		for (int i = 0; i < times; i++) {
			button.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void press(MainActivity activity, String text) {
		press(activity, text, 1);
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
