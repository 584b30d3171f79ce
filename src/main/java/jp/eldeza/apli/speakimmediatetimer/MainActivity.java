/*
 * Runs a countdown timer screen, built in code as a table of time readouts, adjustment buttons,
 * three voice toggles, lock, reset, set, a start/stop button and a volume bar, and it drives
 * MainService, which does the counting. The screen and the service share state only through the
 * "speakimmediatetimer" preferences (hour, minute, second, sethour, setminute, setsecond, voice_h,
 * voice_m, voice_s, vol, ringVolume) and through MainService.ACTION broadcasts. Each broadcast
 * makes the receiver reload the time from preferences, and a DATA value of 0 ends the count. The
 * service binding callback then restores the initial time, starts counting, or, when the screen
 * was opened for a time-up, plays the looping alarm until start/stop is pressed.
 */
package jp.eldeza.apli.speakimmediatetimer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The screen does not outlive its visibility: onPause always calls finish(), and onDestroy stops
 * the service only when it reports it is not counting, so a running countdown keeps the service
 * alive with no screen shown.
 */
public class MainActivity extends Activity {

	//定数
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Width and height arguments for each row's TableRow.LayoutParams: buttons fill their cell's
     * width and take only the height they need.
     */
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	
	//ウインドウ
	private Window window = null;
	
	//設定
	private SharedPreferences preferences = null;
	/**
	 * One shared editor for the whole activity; every change is written with commit(), so the
	 * value is stored before the click handler returns and the receiver or service can read it
	 * back at once.
	 */
	private SharedPreferences.Editor editor = null;
	
	//タイマー
    private MainService timerMainService = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy; as an inner class it writes this
	 * activity's time fields and buttons directly.
	 */
	private final TimerMainReceiver receiver = new TimerMainReceiver();
	
	//オーディオ
	private AudioManager audioManager = null;
	
	//音量関係
	private float vol = 0;
	/**
	 * vol is measured in STREAM_MUSIC volume steps and kept as a float, and volMax is that
	 * stream's maximum; the preference "vol" holds vol, with -1 meaning it has never been set.
	 */
	private float volMax = 0;
	private SeekBar seekBar = null;
	/**
	 * Non-null only while the alarm sound is playing; the start/stop button, onPause, onStop and
	 * onDestroy each stop it, release it and clear it.
	 */
	private MediaPlayer mp = null;
	
	//レイアウト
	private TableLayout topLayout = null;
	/**
	 * subLayout, row, tv, button and layoutParams are scratch references reused while onCreate
	 * builds each row; only the views they were added to matter afterwards.
	 */
	private TableLayout subLayout = null;
	private TextView tvHour = null;
	private TextView tvMinute = null;
	private TextView tvSecond = null;
	private TableRow row = null;
	private TextView tv = null;
	private Button button = null;
	private TableRow.LayoutParams layoutParams = null;
	private TextView tvBr = null;
	/**
	 * Index order is fixed by the order of adds in onCreate: 0-11 are the twelve adjust buttons
	 * (+10, +1, -1 and -10 rows, each hour, minute, second), 12 lock, 13 reset, 14 set, 15
	 * start/stop, and 16-18 the hour, minute and second voice toggles; handlers reach buttons by
	 * these indexes.
	 */
	private ArrayList<Button> buttons = null;
	private Button button_v1 = null;
	private Button button_v2 = null;
	private Button button_v3 = null;
	
	//ボタン制御関係
	private int hour = 0;
	private int minute = 0;
	/**
	 * Current time shown on screen; the adjust buttons keep hour within 0..99 and minute and
	 * second within 0..59.
	 */
	private int second = 0;
	private int sethour = 0;
	private int setminute = 0;
	/**
	 * Initial time that reset copies back; loaded from preferences in onServiceConnected and
	 * changed only by the set button.
	 */
	private int setsecond = 0;
	/**
	 * True means the twelve adjust buttons and the volume bar are enabled; the lock button flips
	 * it.
	 */
	private boolean unlockflg = true;
	//カウントスタートフラグ
	private boolean timeflg = true;
	//タイムアップ（アラーム鳴動）フラグ
	private boolean timeupFlg = false;
	/**
	 * Last DATA value from a broadcast: -1 before any arrives or when the extra is missing, and 0
	 * marks the end of the count.
	 */
	private long countTime = -1;

    //起動時
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Fullscreen, keep screen on, dismiss the keyguard, show over the lock screen and turn the
        // screen on, so a time-up launch is visible even on a locked, dark device.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Applied before any view is created, so every view built below takes the Holo theme.
        setTheme(android.R.style.Theme_Holo);
        //SharedPreference取得
    	preferences = getApplicationContext().getSharedPreferences("speakimmediatetimer", MODE_PRIVATE);
    	editor = preferences.edit();
    	
   	    //インテントからタイムアップ（アラーム鳴動）フラグ取得
   	    this.timeupFlg = getIntent().getBooleanExtra(MainService.TIMEUP, false);
   	    // Cleared on the intent object right after reading, so any later read of this activity's
   	    // intent sees false.
   	    getIntent().putExtra(MainService.TIMEUP, false);
    	 
    	//ボタン用リスト
    	buttons = new ArrayList<Button>();
        
        //Service の明示的Intent 生成
        Intent it = new Intent(this, MainService.class);
        // Already explicit by class; the package is pinned as well.
        it.setPackage("jp.eldeza.apli.speakimmediatetimer");

        // Started, not only bound, so the service keeps running after the binding is dropped;
        // onDestroy ends it with stopSelf only when it is not counting.
        startForegroundService(it);

        //BroadcastReceiver の登録
        IntentFilter filter = new IntentFilter(MainService.ACTION);
        // Registered before binding, so broadcasts sent once counting starts in onServiceConnected
        // reach the receiver.
        registerReceiver(receiver, filter);
        
        bindService(it, serviceConnection, BIND_AUTO_CREATE);
        //いったんunbindServiceしてから再度bindServiceする
        unbindService(serviceConnection);
        // Only the second binding remains after this bind, unbind, bind sequence, which matches
        // the single unbindService call in onDestroy.
        bindService(it, serviceConnection, BIND_AUTO_CREATE);
       
        topLayout = new TableLayout(this);
        topLayout.setBackgroundColor(Color.WHITE);
        topLayout.setGravity(Gravity.CENTER);
        
        //サブ１
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);
        
        // Top row: three large blue readouts for hours, minutes and seconds, each followed by its
        // small black unit label.
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        tvHour = new TextView(this);
        // The fields are still 0 here, so every readout starts as "00"; onServiceConnected does
        // not refresh them, so they change on the first adjust click or broadcast.
        tvHour.setText(""+dspTime(hour));
        tvHour.setGravity(Gravity.CENTER);
        tvHour.setSingleLine();
        tvHour.setBackgroundColor(Color.WHITE);
        tvHour.setTextColor(Color.BLUE);
        tvHour.setTextSize(30);
        row.addView(tvHour);
        tv = new TextView(this);
        tv.setText("時間 ");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        row.addView(tv);
        tvMinute = new TextView(this);
        tvMinute.setText(""+dspTime(minute));
        tvMinute.setGravity(Gravity.CENTER);
        tvMinute.setSingleLine();
        tvMinute.setBackgroundColor(Color.WHITE);
        tvMinute.setTextColor(Color.BLUE);
        tvMinute.setTextSize(30);
        row.addView(tvMinute);
        tv = new TextView(this);
        tv.setText("分　 ");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        row.addView(tv);
        tvSecond = new TextView(this);
        tvSecond.setText(""+dspTime(second));
        tvSecond.setGravity(Gravity.CENTER);
        tvSecond.setSingleLine();
        tvSecond.setBackgroundColor(Color.WHITE);
        tvSecond.setTextColor(Color.BLUE);
        tvSecond.setTextSize(30);
        row.addView(tvSecond);
        tv = new TextView(this);
        tv.setText("秒 ");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        row.addView(tv);
        subLayout.addView(row);
        topLayout.addView(subLayout);
        
        //サブ２
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);
        
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        // Row of +10 buttons; one LayoutParams object is shared by the three buttons of a row,
        // each separated by a narrow blank text view.
        layoutParams = new TableRow.LayoutParams(FP, WC);
        button = new Button(this);
        buttons.add(button);
        button.setText("＋１０時");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Clamps at 99 instead of carrying: 95 plus 10 gives 99.
            	if ((hour + 10) > 99) {
            		hour = 99;
            	} else {
            		hour = hour + 10;
            	}
        		tvHour.setText(""+dspTime(hour));
            	// Each adjust handler stores the fields it changed, so a later broadcast, which
            	// reloads hour, minute and second from preferences, shows the adjusted value.
            	editor.putInt("hour", hour);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("＋１０分");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Carries into the hour: at 00:55, adding 10 gives 65, so the hour becomes 01 and
            	// the minute 55 - 50 = 05. At 99:55 both are clamped to 99:59.
            	if ((minute + 10) > 59) {
            		if ((hour + 1) > 99) {
            			hour = 99;
            			minute = 59;
            		} else {
            			hour = hour + 1;
            			minute = minute - 50;
            		}
            	} else {
            		minute = minute + 10;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("＋１０秒");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Carries through minute and hour: at 00:59:55 the minute would reach 60, so the
            	// result is 01:00:05. With the minute below 59, 00:10:52 becomes 00:11:02.
            	if ((second + 10) > 59) {
            		if ((minute + 1)> 59) {
                		if ((hour + 1) > 99) {
                			hour = 99;
                			minute = 59;
                			second = 59;
                		} else {
                			hour = hour + 1;
                			minute = 0;
                			second = second - 50;
                		}
            		} else {
            			minute = minute + 1;
            			second = second - 50;
            		}
            	} else {
            		second = second + 10;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
        		tvSecond.setText(""+dspTime(second));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.putInt("second", second);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        subLayout.addView(row);
        topLayout.addView(subLayout);
        
        //サブ３
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);
        
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        layoutParams = new TableRow.LayoutParams(FP, WC);
        button = new Button(this);
        buttons.add(button);
        button.setText("＋　１時");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Clamps at 99 instead of carrying.
            	if ((hour + 1) > 99) {
            		hour = 99;
            	} else {
            		hour = hour + 1;
            	}
        		tvHour.setText(""+dspTime(hour));
            	editor.putInt("hour", hour);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("＋　１分");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// At minute 59 the minute wraps to 0 and the hour goes up, so 00:59 becomes 01:00;
            	// at 99:59 nothing changes.
            	if ((minute + 1) > 59) {
            		if ((hour + 1) > 99) {
            			hour = 99;
            			minute = 59;
            		} else {
            			hour = hour + 1;
            			minute = 0;
            		}
            	} else {
            		minute = minute + 1;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("＋　１秒");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// 00:59:59 becomes 01:00:00; at 99:59:59 all three stay at their maximum.
            	if ((second + 1) > 59) {
            		if ((minute + 1)> 59) {
                		if ((hour + 1) > 99) {
                			hour = 99;
                			minute = 59;
                			second = 59;
                		} else {
                			hour = hour + 1;
                			minute = 0;
                			second = 0;
                		}
            		} else {
            			minute = minute + 1;
            			second = 0;
            		}
            	} else {
            		second = second + 1;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
        		tvSecond.setText(""+dspTime(second));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.putInt("second", second);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        subLayout.addView(row);
        topLayout.addView(subLayout);

        //改行
        tvBr = new TextView(this);
        tvBr.setText("");
        tvBr.setSingleLine();
        tvBr.setTextSize(3);
        topLayout.addView(tvBr);
        
        //サブ４
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);
        
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        layoutParams = new TableRow.LayoutParams(FP, WC);
        button = new Button(this);
        buttons.add(button);
        button.setText("－　１時");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Stops at 0 instead of borrowing.
            	if ((hour - 1) < 0) {
            		hour = 0;
            	} else {
            		hour = hour - 1;
            	}
        		tvHour.setText(""+dspTime(hour));
            	editor.putInt("hour", hour);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("－　１分");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Borrows an hour: 01:00 becomes 00:59. At 00:00 hour and minute stay 0 and the
            	// seconds are left as they are.
            	if ((minute - 1) < 0) {
            		if ((hour - 1) < 0) {
            			hour = 0;
            			minute = 0;
            		} else {
            			hour = hour - 1;
            			minute = 59;
            		}
            	} else {
            		minute = minute - 1;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("－　１秒");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Borrows through minute and hour: 01:00:00 becomes 00:59:59, 00:05:00 becomes
            	// 00:04:59, and 00:00:00 stays unchanged.
            	if ((second - 1) < 0) {
            		if ((minute - 1) < 0) {
                		if ((hour - 1) < 0) {
                			hour = 0;
                			minute = 0;
                			second = 0;
                		} else {
                			hour = hour - 1;
                			minute = 59;
                			second = 59;
                		}
            		} else {
            			minute = minute - 1;
            			second = 59;
            		}
            	} else {
            		second = second - 1;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
        		tvSecond.setText(""+dspTime(second));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.putInt("second", second);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        subLayout.addView(row);
        topLayout.addView(subLayout);
        
        //サブ５
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);
       
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        layoutParams = new TableRow.LayoutParams(FP, WC);
        button = new Button(this);
        buttons.add(button);
        button.setText("－１０時");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Clamps at 0: 07 minus 10 gives 00.
            	if ((hour - 10) < 0) {
            		hour = 0;
            	} else {
            		hour = hour - 10;
            	}
        		tvHour.setText(""+dspTime(hour));
            	editor.putInt("hour", hour);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("－１０分");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Borrows an hour: 01:05 becomes 00:55 (5 + 50). With hour 0, 00:05 drops to
            	// 00:00.
            	if ((minute - 10) < 0) {
            		if ((hour - 1) < 0) {
            			hour = 0;
            			minute = 0;
            		} else {
            			hour = hour - 1;
            			minute = minute + 50;
            		}
            	} else {
            		minute = minute - 10;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("－１０秒");
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Borrows a minute: 00:01:05 becomes 00:00:55; 01:00:05 becomes 00:59:55; 00:00:05
            	// drops to 00:00:00.
            	if ((second - 10) < 0) {
            		if ((minute - 1) < 0) {
            			if ((hour - 1) < 0) {
            				hour = 0;
            				minute = 0;
            				second = 0;
            			} else {
            				hour = hour - 1;
            				minute = 59;
            				second = second + 50;
            			}
            		} else {
            			minute = minute - 1;
            			second = second + 50;
            		}
            	} else {
            		second = second - 10;
            	}
        		tvHour.setText(""+dspTime(hour));
        		tvMinute.setText(""+dspTime(minute));
        		tvSecond.setText(""+dspTime(second));
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.putInt("second", second);
            	editor.commit();
            }
    	});
        row.addView(button, layoutParams);
        subLayout.addView(row);
        topLayout.addView(subLayout);

        //サブ６
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);
        
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        layoutParams = new TableRow.LayoutParams(FP, WC);
     
        // Voice toggles: blue text means the stored flag is on, dark gray means off, and a flag
        // that was never stored counts as on.
        button_v1 = new Button(this);
        button_v1.setText("声（時）");
        button_v1.setTextSize(8);
        if(preferences.getBoolean("voice_h", true)) {
        	button_v1.setTextColor(Color.BLUE);
        } else {
        	button_v1.setTextColor(Color.DKGRAY);
        }
            button_v1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// The new state comes from the stored flag, not from the button's colour, so the
            	// preference is always the source of truth.
            	boolean voiceOn = !preferences.getBoolean("voice_h", true);
            	editor.putBoolean("voice_h", voiceOn);
            	editor.commit();
            	if (voiceOn) {
            		button_v1.setTextColor(Color.BLUE);
            	} else {
            		button_v1.setTextColor(Color.DKGRAY);
            	}
            }
    	});
        
        row.addView(button_v1, layoutParams);
        button_v2 = new Button(this);
        button_v2.setText("声（分）");
        button_v2.setTextSize(8);
        if(preferences.getBoolean("voice_m", true)) {
        	button_v2.setTextColor(Color.BLUE);
        } else {
        	button_v2.setTextColor(Color.DKGRAY);
        }
        button_v2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	boolean voiceOn = !preferences.getBoolean("voice_m", true);
            	editor.putBoolean("voice_m", voiceOn);
            	editor.commit();
            	if (voiceOn) {
            		button_v2.setTextColor(Color.BLUE);
            	} else {
            		button_v2.setTextColor(Color.DKGRAY);
            	}
            }
    	});

        row.addView(button_v2, layoutParams);
        button_v3 = new Button(this);
        button_v3.setText("声（秒）");
        button_v3.setTextSize(8);
        if(preferences.getBoolean("voice_s", true)) {
        	button_v3.setTextColor(Color.BLUE);
        } else {
        	button_v3.setTextColor(Color.DKGRAY);
        }
        button_v3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	boolean voiceOn = !preferences.getBoolean("voice_s", true);
            	editor.putBoolean("voice_s", voiceOn);
            	editor.commit();
            	if (voiceOn) {
            		button_v3.setTextColor(Color.BLUE);
            	} else {
            		button_v3.setTextColor(Color.DKGRAY);
            	}
            }
    	});
        
        row.addView(button_v3, layoutParams);
        subLayout.addView(row);
        topLayout.addView(subLayout);

        //改行
        tvBr = new TextView(this);
        tvBr.setText("");
        tvBr.setSingleLine();
        tvBr.setTextSize(3);
        topLayout.addView(tvBr);
        
        //サブ７
        subLayout = new TableLayout(this);
        subLayout.setBackgroundColor(Color.WHITE);
        subLayout.setGravity(Gravity.CENTER);

        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        layoutParams = new TableRow.LayoutParams(FP, WC);
        button = new Button(this);
        buttons.add(button);
        // unlockflg is always true at creation, so this always yields the black unlocked label.
        if (this.unlockflg) {
        	button.setTextColor(Color.BLACK);
        	button.setText("　ロック　");
        } else {
        	button.setTextColor(Color.RED);
        	button.setText("ロック解除");
        }
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Flips only indexes 0-11, the lock button's own label and the volume bar; the
            	// voice toggles at 16-18 and reset, set and start/stop keep their state.
            	unlockflg = !unlockflg;
                for (int i = 0;i<12;i++) {
                	buttons.get(i).setEnabled(unlockflg);
                }
                if (unlockflg) {
                	buttons.get(12).setTextColor(Color.BLACK);
                	buttons.get(12).setText("　ロック　");
                } else {
                	buttons.get(12).setTextColor(Color.RED);
                	buttons.get(12).setText("ロック解除");
                }
                seekBar.setEnabled(unlockflg);
            }
    	});
        row.addView(button, layoutParams);
        	// Applies the current lock state to the twelve adjust buttons once they all exist.
        	for (int i = 0;i<12;i++) {
        		buttons.get(i).setEnabled(unlockflg);
        	}
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("リセット");
        //スタートしていたらリセット無効
        button.setEnabled(!this.timeflg);
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Copies the saved initial time back into the current time. The service counts from
            	// these keys, so the next start counts down from the initial time.
            	hour = sethour;
            	minute = setminute;
            	second = setsecond;
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.putInt("second", second);
            	editor.commit();
                tvHour.setText(""+dspTime(hour));
                tvMinute.setText(""+dspTime(minute));
                tvSecond.setText(""+dspTime(second));
            }
    	});
        row.addView(button, layoutParams);
        tv = new TextView(this);
        tv.setText("　");
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(6);
        row.addView(tv);
        button = new Button(this);
        buttons.add(button);
        button.setText("　設定　");
        //スタートしていたら設定無効
        button.setEnabled(!this.timeflg);
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Saves the current time as the initial value used by reset and read back in
            	// onServiceConnected.
            	sethour = hour;
            	setminute = minute;
            	setsecond = second;
            	editor.putInt("sethour", sethour);
            	editor.putInt("setminute", setminute);
            	editor.putInt("setsecond", setsecond);
            	editor.commit();
				Toast.makeText(getApplicationContext(),
					"初期値を設定しました", Toast.LENGTH_SHORT).show();

            }
    	});
        row.addView(button, layoutParams);
        subLayout.addView(row);
        topLayout.addView(subLayout);
        
        //ストップ、スタートボタン
        button = new Button(this);
        buttons.add(button);
        // timeflg starts true, so this always shows the stop label.
        if (this.timeflg) {
        	button.setText(" 停　止 ");
        } else {
        	button.setText(" 開　始 ");
        }
        button.setTextSize(10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Toggles first; while the alarm sounds the service's counting flag is left alone.
            	// In a time-up launch timeflg starts true, so the first press turns it false and
            	// takes the branch that silences the alarm.
            	timeflg = !timeflg;
            	//アラーム鳴動時はアクションさせない
            	if (!timeupFlg) {
            		//タイマー計測
            		timerMainService.setTimerCountingFlg(timeflg);
            	}
            	// Resumes counting only outside an alarm; the service continues from whatever time
            	// it holds.
            	if (timeflg && !timeupFlg) {
                	buttons.get(15).setText(" 停　止 ");
                    timerMainService.startCounting();
            	} else {
                	buttons.get(15).setText(" 開　始 ");
                	// mp is non-null only while the alarm plays, so this branch silences it, puts
                	// the music volume back to the level saved at startup, clears both flags and
                	// closes the screen.
                	if (mp != null) {
                		//ストップ
                		mp.stop();
                		//解放
                		mp.release();
                		mp = null;
    		        	int currntVolume = preferences.getInt("ringVolume",0);
    		        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currntVolume, 0);
                		timeupFlg = false;
                		timeflg = false;
                		//アプリを閉じる
                        finish();
                	}
            	}
            	// Reset (13) and set (14) are usable only while the timer is stopped.
            	buttons.get(13).setEnabled(!timeflg);
	            buttons.get(14).setEnabled(!timeflg);
            }
    	});
        // Added straight to topLayout rather than to a table row, so it spans the screen below the
        // reset and set row.
        topLayout.addView(button, layoutParams);
        
        //改行
        tvBr = new TextView(this);
        tvBr.setText("");
        tvBr.setSingleLine();
        tvBr.setTextSize(3);
        topLayout.addView(tvBr);
      
        //サブ８
        //Audioからボリューム取得
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    	// Saved each time the screen is created: the music volume before the alarm changes it,
    	// restored by onPause and by the start/stop button.
    	int currntVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	//設定保存
    	editor.putInt("ringVolume", currntVolume);
    	editor.commit();
    	// volMax is set before binding completes; onServiceConnected runs on the main thread after
    	// onCreate returns, so it reads this value.
    	volMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        vol = preferences.getFloat("vol", -1);
        seekBar = new SeekBar(this);
        seekBar.setMax(100);
        // With no stored volume the bar starts at 50%: with volMax 15, vol = 15 / 100 * 50 = 7.5.
        if (vol == -1) {
            vol = (volMax/100)*50;
            seekBar.setProgress(50);
            editor.putFloat("vol", vol);
            editor.commit();
        } else {
        	// Converts steps back to percent: vol 7.5 with volMax 15 gives progress 50.
        	seekBar.setProgress((int) (vol*100/volMax));
        }
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	// Saved only when the drag ends: progress 80 with volMax 15 gives vol 12.0, which
            	// the alarm later applies as volume step 12.
            	vol = (volMax/ 100) * seekBar.getProgress();	
                // 音量の設定保存
                editor.putFloat("vol", vol);
                editor.commit();
            }
        });
         
        topLayout.addView(seekBar);

        // Added last so they take indexes 16-18 and stay outside the lock loop over 0-11, while
        // the time-up loop below still greys them.
        buttons.add(button_v1);
        buttons.add(button_v2);
        buttons.add(button_v3);

        //アラーム鳴動時は全てのボタンを非活性とし、ストップボタンのみは活性とする
        if (timeupFlg) {
        	for (int i = 0;i<buttons.size();i++) {
        		buttons.get(i).setEnabled(false);
            	buttons.get(i).setTextColor(Color.DKGRAY);
        	}
        	seekBar.setEnabled(false);
        }
        // The start/stop button is re-enabled whether or not an alarm is sounding, since it is the
        // only way to silence one.
        buttons.get(15).setEnabled(true);
    	buttons.get(15).setTextColor(Color.BLACK);
        
        // The view tree is attached only after every row and listener exists.
        setContentView(topLayout);
    }

    //表示時
    @Override
    protected  void onStart() {
        super.onStart();
    }
 
    @Override
    protected  void onRestoreInstanceState(Bundle saveInstanceState){
        super.onRestoreInstanceState(saveInstanceState);
    }
 
    @Override
    protected  void onResume(){
        super.onResume();

        //スリープ抑制
        window = getWindow();
        // Paired with onPause, which clears the same flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
 
    @Override
    protected  void onSaveInstanceState(Bundle saveInstanceState){
        super.onSaveInstanceState(saveInstanceState);
    }
 
    @Override
    protected  void onPause(){
    	super.onPause();
       
    	// Leaving the screen silences the alarm, restores the saved music volume and, through
    	// finish(), ends the activity.
    	if (mp != null) {
    		//ストップ
    		mp.stop();
    		//解放
    		mp.release();
    		mp = null;
    	}
    	
    	//デフォルト値に戻す
    	int currntVolume = preferences.getInt("ringVolume",0);
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currntVolume, 0);
    	
        //スリープ抑制オフ
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	finish();
    }
 
    @Override
    protected  void onStop(){
        super.onStop();
       // Waits three seconds on the calling thread before stopping and releasing a player that is
       // still set.
       if (mp != null) {
    	    try {
                Thread.sleep(3000);
    	    } catch (Exception e) {}
    		//ストップ
    		mp.stop();
    		//解放
    		mp.release();
    		mp = null;
    	}	
    }
 
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        //Service のUnbind
        unbindService(serviceConnection);

        //BroadcastReceiver のUnregister
        unregisterReceiver(receiver);
        
    	//ストップ
       if (mp != null) {
    		mp.stop();
    		//解放
    		mp.release();
    		mp = null;
    	}	
       
        // A service that is still counting is left running, so the countdown goes on without the
        // screen.
        if (timerMainService != null && !timerMainService.getTimerCountingFlg()) {
        	//タイマーストップ
        	timerMainService.stopCounting();
            //Service のStop
            timerMainService.stopSelf();
        }
    }
 
    @Override
    protected  void onRestart(){
        super.onRestart();
    }
 
    //オプションメニュー
 
    //メニュー生成
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	super.onCreateOptionsMenu(menu);
    	// Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
    	menu.add(Menu.NONE, 1, Menu.NONE, "プライバシーポリシー");
    	menu.add(Menu.NONE, 2, Menu.NONE, "Sample Apps Home Page");
    	return true;
    }
 
    //メニューが表示される直前に呼び出されるコールバック
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return true;
    }
 
    //メニュー選択時
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
        	// Replaces the whole timer layout with the layout holding the web view.
        	setContentView(R.layout.main);

        	WebView webView = findViewById(R.id.webview);
            webView.loadUrl("https://apps.sample-vendor.example/android_appli/ex/privacy_policy.html");
            break;
        case 2:
             setContentView(R.layout.main);
            WebView webView1 = findViewById(R.id.webview);
            // JavaScript is enabled only for the second page; the privacy page loads with the web
            // view's default settings.
            webView1.getSettings().setJavaScriptEnabled(true);
            webView1.loadUrl("https://apps.sample-vendor.example/home/");
            break;
        }
 
        return true;
    }
    
    //数値表示
    public String dspTime(int time) {
    	// Pads to two digits: 5 gives "05", 42 gives "42".
    	if (time < 10) {
    		return "0" + time;
    	} else {
    		return "" + time;
    	}
    }
    
    //サービス接続
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Delivered on the main thread after onCreate, so preferences, audioManager and volMax are
        // already set.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            //TimerMainBinder のcastとgetService
            timerMainService = ((MainService.TimerMainBinder) binder).getService();
            // The stored initial value is read whatever the service is doing, so reset restores
            // it. With nothing stored this gives 00:03:00, because only the minute default is 3.
            sethour = preferences.getInt("sethour", 0);
            setminute = preferences.getInt("setminute", 3);
            setsecond = preferences.getInt("setsecond", 0);
            // When the service is not counting and no alarm is sounding, the remaining time is
            // reset to it, and these values are written back as the current time.
            if (!timeupFlg && !timerMainService.getTimerCountingFlg()) {
            	//アラーム鳴動していない場合、カウントダウン停止を前提とし時分秒を再取得
                hour = sethour;
                
                minute = setminute;
                
                second = setsecond;
                
            	editor.putInt("hour", hour);
            	editor.putInt("minute", minute);
            	editor.putInt("second", second);
            	editor.commit();
           	
            }
            // timeflg is true on every fresh screen, so unless an alarm is sounding the service is
            // told to count as soon as the binding is made.
            if (timeflg && !timeupFlg) {
            	timerMainService.startCounting();
            }
            if (timeupFlg && mp == null) {
                // アラーム鳴動してる場合
                // 保存済み音量取得
                vol = preferences.getFloat("vol", volMax / 2);
                // Applies the stored alarm volume in whole steps: vol 7.5 becomes step 7. Without
                // a stored value the default is half of volMax.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, (int) vol, 0);
                mp = MediaPlayer.create(getApplicationContext(), R.raw.sound);
                // Loops until start/stop, onPause or onDestroy releases the player.
                mp.setLooping(true);
                mp.start();
            }
     }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calls made through timerMainService after this point must allow for null.
            timerMainService = null;
        }
    };
    
    //サービス受信
    private class TimerMainReceiver extends BroadcastReceiver {
        /**
         * Each broadcast redraws the time from preferences rather than from the intent, so the
         * displayed value is whatever was last committed there.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //時刻の描画やTimer関連処理
        	
        	 //countTime用
            countTime = intent.getLongExtra(MainService.DATA, -1);
            
        	hour = preferences.getInt("hour",0);
        	minute = preferences.getInt("minute",0);
        	second = preferences.getInt("second",0);
        	
            tvHour.setText(""+dspTime(hour));
    		tvMinute.setText(""+dspTime(minute));
    		tvSecond.setText(""+dspTime(second));	
        	
            //Timer終了時の処理
            if (countTime == 0) {
            	//開始フラグOFF
            	timeflg = false;
            	// A count of 0 returns the screen to its stopped state: start label shown and
            	// reset and set enabled.
            	buttons.get(15).setText(" 開　始 ");
            	buttons.get(13).setEnabled(!timeflg);
                buttons.get(14).setEnabled(!timeflg);
            }
        }
    }
}
