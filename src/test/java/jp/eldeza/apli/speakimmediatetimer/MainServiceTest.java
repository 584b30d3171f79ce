/*
 * Checks which voice clips the service creates as it counts down, by catching each MediaPlayer
 * that Robolectric creates and reading its source resource. Each case writes a current time, calls
 * startCounting, waits until the stored time has fallen by the given number of ticks, lets the
 * clips play out on the looper, then stops counting. host() makes every clip last 300 ms, so one
 * second of looper time is enough for a clip and the clips it chains.
 */
package jp.eldeza.apli.speakimmediatetimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainServiceTest extends HostedTest {

	private List<Integer> spokenAfterCountingFrom(int hour, int minute, int second) throws Exception {
		return spokenAfterCountingFrom(hour, minute, second, 1);
	}

	/**
	 * Starts counting from h:m:s, lets the given ticks pass and the clips play out, checks that each
	 * player was released, and returns the clips in the order they were created.
	 */
	private List<Integer> spokenAfterCountingFrom(int hour, int minute, int second, int ticks) throws Exception {
		// Synchronized, and read under its lock, because the create listener may run on a thread
		// other than the test's.
		List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		preferences.edit().putInt("hour", hour).putInt("minute", minute).putInt("second", second).commit();
		// For example, 00:00:11 with one tick waits until the stored time totals 10 seconds.
		int remaining = hour * 3600 + minute * 60 + second - ticks;
		service.startCounting();
		await("the ticks", () -> preferences.getInt("hour", -1) * 3600 + preferences.getInt("minute", -1) * 60
				+ preferences.getInt("second", -1) == remaining);
		// Lets each clip play to its end, so that the clips it chains play too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Counting stops before the players are read, so no later tick adds clips to this case or
		// the next.
		service.stopCounting();
		List<Integer> clips = new ArrayList<>();
		synchronized (players) {
			players.forEach(player -> {
				clips.add(player.getSourceResId());
				assertEquals("released when played", ShadowMediaPlayer.State.END, player.getState());
			});
		}
		return clips;
	}

	@Test
	public void aWholeTenSecondsPlaysItsClipUnlessSecondsAreSilenced() throws Exception {
		assertEquals(Arrays.asList(R.raw.v10s), spokenAfterCountingFrom(0, 0, 11));

		// Preferences persist between calls in one test, so voice_s stays off for the rest of this
		// test.
		preferences.edit().putBoolean("voice_s", false).commit();
		assertEquals(Arrays.asList(), spokenAfterCountingFrom(0, 0, 11));
	}

	@Test
	public void secondsAreSpokenOneByOneOnlyInTheLastFive() throws Exception {
		// 00:00:04 ticks to 3 and speaks it; 00:01:04 ticks to 00:01:03 and stays silent because a
		// minute remains.
		assertEquals(Arrays.asList(R.raw.v03s), spokenAfterCountingFrom(0, 0, 4));
		assertEquals(Arrays.asList(), spokenAfterCountingFrom(0, 1, 4));
	}

	@Test
	public void minutesAreSpokenAfterAtoAsTensThenOnes() throws Exception {
		// 23 minutes speaks the tens, then the ones; a whole 40 needs only a tens clip; at
		// 01:07:00 only the minutes are spoken.
		assertEquals(Arrays.asList(R.raw.ato_m, R.raw.v20, R.raw.v03m), spokenAfterCountingFrom(0, 23, 1));
		assertEquals(Arrays.asList(R.raw.ato_m, R.raw.v40m), spokenAfterCountingFrom(0, 40, 1));
		assertEquals(Arrays.asList(R.raw.ato_m, R.raw.v07m), spokenAfterCountingFrom(1, 7, 1));
		// "ato" ends after the next tick has made 00:01:00 into 00:00:59.
		assertEquals(Arrays.asList(R.raw.ato_m, R.raw.v01m), spokenAfterCountingFrom(0, 1, 1, 2));
	}

	@Test
	public void hoursAreSpokenOnTheHourAsTensThenOnes() throws Exception {
		// At 99:00:00 the tens and ones clips follow ato_h; 20 needs only a tens clip, 2 only a
		// ones clip.
		assertEquals(Arrays.asList(R.raw.ato_h, R.raw.v90x, R.raw.v09h), spokenAfterCountingFrom(99, 0, 1));
		assertEquals(Arrays.asList(R.raw.ato_h, R.raw.v20h), spokenAfterCountingFrom(20, 0, 1));
		assertEquals(Arrays.asList(R.raw.ato_h, R.raw.v02h), spokenAfterCountingFrom(2, 0, 1));
		preferences.edit().putBoolean("voice_h", false).commit();
		assertEquals(Arrays.asList(), spokenAfterCountingFrom(2, 0, 1));
	}
}
