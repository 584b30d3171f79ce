/*
 * Runs a countdown timer as a bound, foreground Android service that speaks the remaining time
 * aloud. startCounting reads hour, minute and second from the "speakimmediatetimer" preferences
 * and schedules a java.util.Timer task once per second. Each run reloads those values, takes off
 * one second while the counting flag is set, writes them back and broadcasts the remaining seconds
 * under ACTION with DATA. Depending on the voice_h, voice_m and voice_s preferences it chains
 * MediaPlayer clips to announce whole hours, whole minutes, tens of seconds and the final seconds.
 * At zero it wakes the screen and starts MainActivity with TIMEUP set; clients reach the instance
 * through TimerMainBinder, and the count fields, preferences and mp are shared with the timer
 * thread.
 */
package jp.eldeza.apli.speakimmediatetimer;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {

	/**
	 * One second in milliseconds, used as both the first delay and the period of the schedule.
	 */
	public static final long MS = 1000;
	/**
	 * Created and acquired fresh at each time-up and released within the same timer run.
	 */
	private PowerManager.WakeLock wakelock;
	private KeyguardManager.KeyguardLock keylock;
	/** intent message */
	public static final String ACTION = "Timer Main Service Counting";
	/** counting time to send */
	public static final String DATA = "Time Count";
	/** timeup flag */
	public static final String TIMEUP = "Time Up";
	/** timer counting flag */
	private boolean timerCountingFlg = false;
	/** timer */
	private Timer timer = null;
	/** timer task */
	private TimerTask timerTask = null;
	/** counting time */
	private long countTime = 0;
	/** message intent */
	private Intent intent = null;
	/** activity intent */
	private Intent activity = null;
	/** application context */
	private Context context = null;
	/** preferences */
	private SharedPreferences preferences = null;
	/** preferences editor */
	private SharedPreferences.Editor editor = null;
	/** hour */
	private int hour = 0;
	/** minute */
	private int minute = 0;
	/** second */
	private int second = 0;
	/** hour back up */
	private int hour_bk = 0;
	/** minute back up */
	private int minute_bk = 0;
	/** media player */
	private MediaPlayer mp = null;
	/** releases a clip's player once it has played */
	private final MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp){
			// Releases the player passed in, not the mp field, which may still point at this
			// released player.
			mp.release();
		}
	};

	/**
	 * Hour clips: row 0 holds 1 to 9, row 1 the exact tens 10 to 90, row 2 the tens spoken before
	 * a units digit; the column is the value minus one or the tens minus one.
	 */
	private int[][] snd_hs = {{R.raw.v01h,R.raw.v02h,R.raw.v03h,R.raw.v04h,R.raw.v05h,R.raw.v06h,R.raw.v07h,R.raw.v08h,R.raw.v09h},
							  {R.raw.v10h,R.raw.v20h,R.raw.v30h,R.raw.v40h,R.raw.v50h,R.raw.v60h,R.raw.v70h,R.raw.v80h,R.raw.v90h},
							  {R.raw.v10x,R.raw.v20x,R.raw.v30x,R.raw.v40x,R.raw.v50x,R.raw.v60x,R.raw.v70x,R.raw.v80x,R.raw.v90x}};

	/**
	 * Minute clips laid out like the hour table, but rows 1 and 2 stop at 50, enough for minute
	 * values up to 59.
	 */
	private int[][] snd_ms = {{R.raw.v01m,R.raw.v02m,R.raw.v03m,R.raw.v04m,R.raw.v05m,R.raw.v06m,R.raw.v07m,R.raw.v08m,R.raw.v09m},
							  {R.raw.v10m,R.raw.v20m,R.raw.v30m,R.raw.v40m,R.raw.v50m},
							  {R.raw.v10,R.raw.v20,R.raw.v30,R.raw.v40,R.raw.v50}};

	/**
	 * Second clips: row 0 holds 1 to 5 for the final countdown, row 1 the tens 10 to 50.
	 */
	private int[][] snd_ss = {{R.raw.v01s,R.raw.v02s,R.raw.v03s,R.raw.v04s,R.raw.v05s},
							  {R.raw.v10s,R.raw.v20s,R.raw.v30s,R.raw.v40s,R.raw.v50s}};

	@Override
	public void onCreate(){
		super.onCreate();
		this.timerCountingFlg = false;
		this.context = getApplicationContext();
		// Every timer run reads and writes the count through this file, and the single editor is
		// reused for each commit.
		this.preferences = getApplicationContext().getSharedPreferences("speakimmediatetimer", MODE_PRIVATE);
		this.editor = preferences.edit();
	}

    @Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling here stops further runs after the service is destroyed; the counting flag is
		// left as it was.
		if(this.timer != null){
			this.timer.cancel();
			this.timer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent){
		// Each bind gets a new binder, and all of them hand back this same service instance.
		return(new TimerMainBinder());
	}
	
	@Override
	public void onRebind(Intent intent){
	}

	@Override
	public boolean onUnbind(Intent intent){
		// Returning true asks the system to call onRebind when clients bind again, not onBind.
		return(true);
	}

	class TimerMainBinder extends Binder {
		MainService getService(){
			return(MainService.this);
		}
	}

	/**
	 * start counting
	 */
	public void startCounting(){
		// 時間セット
		this.hour   = this.preferences.getInt("hour", 0);
		this.minute = this.preferences.getInt("minute", 0);
		this.second = this.preferences.getInt("second", 0);
		// Total seconds, e.g. 1 h 2 m 5 s gives 3600 + 120 + 5 = 3725.
		this.countTime = this.hour * 3600 + this.minute * 60 + this.second;

		// 既にタイマー起動済みなら停止させる
		if(this.timer != null){
			// Stops the previous schedule so that only one task decrements and writes the stored
			// time.
			this.timer.cancel();
		}

		// タイマーをセット
		final Timer timer = this.timer = new Timer();

		// インテントをセット
		this.intent = new Intent(ACTION);

		// タイマータスクを作成
		this.timerTask = new TimerTask(){
			/**
			 * This method is called by the timer service
			 */
			@Override
			public void run(){
				// 時間、分、秒を取得
				MainService.this.hour   = MainService.this.preferences.getInt("hour",   0);
				// The stored values, not the fields, are the source each second, so the count
				// resumes from whatever was last committed.
				MainService.this.minute = MainService.this.preferences.getInt("minute", 0);
				MainService.this.second = MainService.this.preferences.getInt("second", 0);

				// 秒でセットしなおし
				MainService.this.countTime = MainService.this.hour * 3600 + MainService.this.minute * 60 + MainService.this.second;
				
				// 進める
				if( MainService.this.timerCountingFlg ){
					// The count stops at zero and never goes negative; while the flag is false it
					// is left unchanged.
					if( MainService.this.countTime > 0 ){
						MainService.this.countTime--;
					}
				}
				// 時、分、秒に変える
				MainService.this.hour   = (int)MainService.this.countTime / 60 / 60;
				// Splits seconds back out, e.g. 3724 gives hour 1, minute (3724 - 3600) / 60 = 2,
				// second 3724 - 3600 - 120 = 4.
				MainService.this.minute = (int)(MainService.this.countTime - (MainService.this.hour * 3600)) / 60;
				MainService.this.second = (int)MainService.this.countTime - (MainService.this.hour * 3600) - (MainService.this.minute * 60);

				// 音量指定
				AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
				// The default is half the music stream maximum, using integer division; a stored
				// "vol" value replaces it, and the volume is set again on every run.
				float set_vol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2;
				set_vol = preferences.getFloat("vol", set_vol);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)set_vol, 0);

				/* 音声を鳴らす */
				if( MainService.this.timerCountingFlg ) {
					// Fires only on an exact hour with hours left; the speech is ato_h, then the
					// number clip, then a units clip, each started from the previous clip's
					// completion.
					if( MainService.this.hour != 0 && MainService.this.minute == 0 && MainService.this.second == 0 && preferences.getBoolean("voice_h", true) ){
						/* 時間の数値と言葉を発声 */
						MainService.this.hour_bk = MainService.this.hour;
						// hour_bk keeps the hour for the listeners, which run after later timer
						// runs may have changed hour.
						MainService.this.mp = MediaPlayer.create(getApplicationContext(), R.raw.ato_h);
						MainService.this.mp.setLooping(false);
						MainService.this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
							@Override
							public void onCompletion(MediaPlayer mp){
								int r;
								mp.release();
								// For hour 35, 35 is not a multiple of ten, so snd_hs[2][2] plays
								// here and the next listener plays snd_hs[0][4] for the 5.
								if(MainService.this.hour_bk < 10){
									r = snd_hs[0][MainService.this.hour_bk - 1];
								}else{
									if(MainService.this.hour_bk % 10 == 0){
										r = snd_hs[1][(MainService.this.hour_bk / 10) - 1];
									}else{
										r = snd_hs[2][(MainService.this.hour_bk / 10) - 1];
									}
								}
								MainService.this.mp = MediaPlayer.create(getApplicationContext(), r);
								MainService.this.mp.setLooping(false);
								MainService.this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
									@Override
									public void onCompletion(MediaPlayer mp){
										int r;
										mp.release();
										// The units clip is needed only for values above ten that
										// are not a multiple of ten; 20 is fully said by row 1.
										if(MainService.this.hour_bk > 10 && MainService.this.hour_bk % 10 != 0){
											r = snd_hs[0][(MainService.this.hour_bk % 10) - 1];
											MainService.this.mp = MediaPlayer.create(getApplicationContext(), r);
											MainService.this.mp.setLooping(false);
											MainService.this.mp.setOnCompletionListener(release);
											MainService.this.mp.start();
										}
									}
								});
								MainService.this.mp.start();
							}
						});
						MainService.this.mp.start();
					}else if( MainService.this.minute != 0 && MainService.this.second == 0 && preferences.getBoolean("voice_m", true) ){
						/* 分の数値と言葉を発声 */
						MainService.this.minute_bk = MainService.this.minute;
						// Same three-clip chain as the hour branch, with minute_bk holding the
						// minute for the listeners.
						MainService.this.mp = MediaPlayer.create(getApplicationContext(), R.raw.ato_m);
						MainService.this.mp.setLooping(false);
						MainService.this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
							@Override
							public void onCompletion(MediaPlayer mp){
								int r;
								mp.release();
								// Picks the row as for hours, e.g. minute 47 plays snd_ms[2][3]
								// and then snd_ms[0][6].
								if(MainService.this.minute_bk < 10){
									r = snd_ms[0][MainService.this.minute_bk - 1];
								}else{
									if(MainService.this.minute_bk % 10 == 0){
										r = snd_ms[1][(MainService.this.minute_bk / 10) - 1];
									}else{
										r = snd_ms[2][(MainService.this.minute_bk / 10) - 1];
									}
								}
								MainService.this.mp = MediaPlayer.create(getApplicationContext(), r);
								MainService.this.mp.setLooping(false);
								MainService.this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
									@Override
									public void onCompletion(MediaPlayer mp){
										int r;
										mp.release();
										if(MainService.this.minute_bk > 10 && MainService.this.minute_bk % 10 != 0){
											r = snd_ms[0][(MainService.this.minute_bk % 10) - 1];
											MainService.this.mp = MediaPlayer.create(getApplicationContext(), r);
											MainService.this.mp.setLooping(false);
											MainService.this.mp.setOnCompletionListener(release);
											MainService.this.mp.start();
										}
									}
								});
								MainService.this.mp.start();
							}
						});
						MainService.this.mp.start();
					}else if( preferences.getBoolean("voice_s", true) ){
						/* 秒の10位と1位の数値と言葉を発声 */
						int r;
						// Multiples of ten, e.g. 30 plays snd_ss[1][2]; the second != 0 guard
						// matters when a whole minute reaches here with voice_m turned off.
						if(MainService.this.second % 10 == 0 && MainService.this.second != 0){
							r = snd_ss[1][(MainService.this.second / 10) - 1];
							MainService.this.mp = MediaPlayer.create(getApplicationContext(), r);
							MainService.this.mp.setLooping(false);
							MainService.this.mp.setOnCompletionListener(release);
							MainService.this.mp.start();
						}else{
							// The last five seconds are spoken only when under a minute remains.
							if(MainService.this.hour == 0 && MainService.this.minute == 0 && MainService.this.second <= 5 && MainService.this.second != 0){
								r = snd_ss[0][MainService.this.second - 1];
								MainService.this.mp = MediaPlayer.create(getApplicationContext(), r);
								MainService.this.mp.setLooping(false);
								MainService.this.mp.setOnCompletionListener(release);
								MainService.this.mp.start();
							}
						}
					}
				}
				
				// Committing every run lets the next run, and a later startCounting, continue from
				// this value.
				MainService.this.editor.putInt("hour",   MainService.this.hour);
				MainService.this.editor.putInt("minute", MainService.this.minute);
				MainService.this.editor.putInt("second", MainService.this.second);
				MainService.this.editor.commit();

				// 時間をセット
				MainService.this.intent.putExtra(DATA, MainService.this.countTime);
				// ブロードキャスト
				sendBroadcast(MainService.this.intent);

				// 時間切れチェック
				if( MainService.this.countTime <= 0 && MainService.this.timerCountingFlg ){
					// Cancelling its own timer from inside its task lets this run finish and stops
					// any further runs. A stop or a new start since then has already set the fields.
					timer.cancel();
					// A stop or a new start since this timer was made has replaced the field, so
					// only fields still owned by this run are cleared.
					if(MainService.this.timer == timer){
						MainService.this.timer = null;
						MainService.this.timerTask = null;
						MainService.this.timerCountingFlg = false;
					}

					/* PowerManagerを使用可能に */
					PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
					// These flags turn the screen on, dimmed, so the time-up screen is visible.
					MainService.this.wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "speakimmediatetimer:disableLock");
					/* wakeLockを取得 */
					MainService.this.wakelock.acquire();
					/* KeyguardManagerを使用可能に */
                    KeyguardManager keyguard = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
                    /* キーガードの設定を取得 */
                    MainService.this.keylock = keyguard.newKeyguardLock("disableLock");
                    /* キーガードの状態設定 */
					MainService.this.keylock.disableKeyguard();
					// タイムアップの時はMainActivityを呼び出す
					MainService.this.activity = new Intent(MainService.this.context, MainActivity.class);
					// 呼び出し起動
					MainService.this.activity.setPackage("jp.eldeza.apli.speakimmediatetimer");
					// NEW_TASK is needed to start an activity from the application context;
					// CLEAR_TOP reuses an existing MainActivity on the stack.
					MainService.this.activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					// フラグ情報を追加
					MainService.this.activity.putExtra(TIMEUP, true);
					System.gc();
					MainService.this.context.startActivity(MainService.this.activity);
					// The wake lock is released and the keyguard restored as soon as startActivity
					// returns.
					MainService.this.wakelock.release();
					MainService.this.keylock.reenableKeyguard();
				}
			}
		};

		// BOOLEANで管理
		this.timerCountingFlg = true;

		// 時間をセット
		this.intent.putExtra(DATA, this.countTime);
		// ブロードキャスト
		sendBroadcast(this.intent);
		// カウントを1秒間隔で開始する（遅延を1秒,間隔を1秒に設定）
		this.timer.scheduleAtFixedRate(this.timerTask, MS, MS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/* 常駐処理 */
		/* NotificationManager インスタンスを取得する */
		NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		/* NotificationChannelを生成 */
		// チャンネルのID
		String id = "service";
		// チャンネル名
		CharSequence name = "喋る即タイマー";
		// チャンネルの説明
		String description = "";
		// チャンネルの重要度
		int importance = NotificationManager.IMPORTANCE_LOW;
		// NotificationChannelのインスタンスを生成します
		NotificationChannel channel = new NotificationChannel(id, name, importance);
		// チャンネルの説明文を設定します
		channel.setDescription(description);
		// 音なしを設定します
		channel.setSound(null, null);
		// ライトなしを設定します
		channel.enableLights(false);
		channel.setLightColor(Color.BLUE);
		// 振動なしを設定します
		channel.enableVibration(false);
		// NotificationManagerに通知チャンネルを登録します
		if(manager != null){
			// The channel id "service" must match the id given to the Notification.Builder below;
			// the service runs in the foreground with notification id 1, and START_NOT_STICKY
			// means it is not restarted after being killed.
			manager.createNotificationChannel(channel);
			// フォアグランドで開始
			startForeground(1,
					new Notification.Builder(getApplicationContext(), "service")
							.setContentTitle("喋る即タイマー")
							.setSmallIcon(R.drawable.ic_launcher_background)
							.setContentText("アプリを開始しました")
							// 通知が選択された時に、自動的に通知を消す
							.setAutoCancel(true)
							.setWhen(System.currentTimeMillis())
							.build()
			);
		}
		/* 常駐処理は上記まで */
		return Service.START_NOT_STICKY;
	}

	/**
	 * stop counting
	 */
	public void stopCounting(){
		// 既にタイマー起動済みなら停止させる
		if(this.timer != null){
			// Only the in-memory fields are reset; the stored hour, minute and second stay, and
			// the next startCounting reads them again.
			this.timer.cancel();
		}
		this.timer = null;
		this.timerTask = null;
		this.timerCountingFlg = false;

		this.countTime = 0;
		this.hour = 0;
		this.minute = 0;
		this.second = 0;
	}

	/**
	 * get timerCountingFlg
	 * @return
	 * 		timerCountingFlg
	 */
	public boolean getTimerCountingFlg(){
		return this.timerCountingFlg;
	}

	/**
	 * set timerCountingFlg
	 * @param timerCountingFlg
	 * 		timerCountingFlg
	 */
	public void setTimerCountingFlg(boolean timerCountingFlg){
		// Setting false pauses without stopping: runs keep broadcasting the same count, but
		// nothing is taken off, spoken or treated as time-up.
		this.timerCountingFlg = timerCountingFlg;
	}
}
