package jp.eldeza.apli.speakimmediatetimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app with Robolectric as its host, doing the part of Android's work that Robolectric
 * leaves undone, and runs it in real time. Not a test: the normal test run does not pick it up.
 * Run it with {@code mvn -B -q test -Dtest=Launcher -Dseconds=N}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * The host's part: creates the one MainService, runs its onStartCommand for the activity's
	 * startForegroundService, hands its binder to bindService, and lets MediaPlayer.create succeed.
	 */
	static MainService host() {
		Application application = RuntimeEnvironment.getApplication();
		// Each clip "plays" for 300 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		MainService service = Robolectric.setupService(MainService.class);
		service.onStartCommand(new Intent(application, MainService.class), 0, 1);
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, MainService.class), service.onBind(null));
		return service;
	}

	/** Starts the activity that the intent names, as Android would, and lets it bind. */
	static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Starts the activity that the manifest names as the launcher. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		return start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
	}

	/** The time that the screen's three number fields show, as hh:mm:ss. */
	static String shown(Activity activity) {
		return ReflectionHelpers.<TextView>getField(activity, "tvHour").getText() + ":"
				+ ReflectionHelpers.<TextView>getField(activity, "tvMinute").getText() + ":"
				+ ReflectionHelpers.<TextView>getField(activity, "tvSecond").getText();
	}

	@Test
	public void run() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		host();
		ActivityController<? extends Activity> screen = launch();
		long seconds = Long.parseLong(System.getProperty("seconds", "10"));
		for (long second = 0; second < seconds; second++) {
			System.out.println(shown(screen.get()));
			for (int step = 0; step < 20; step++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Intent asked = shadowOf(application).getNextStartedActivity();
				if (asked != null) {
					System.out.println("time up: the service opens " + asked.getComponent().getShortClassName());
					screen.pause();
					ActivityController<? extends Activity> old = screen;
					screen = start(asked);
					old.stop().destroy();
				}
			}
		}
	}
}
