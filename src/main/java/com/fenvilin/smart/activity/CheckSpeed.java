/*
 * Runs a speed test of the connection through the router and shows it on an arc gauge. A button
 * starts or stops a java.util.Timer. The timer posts CHECK_SPEED to mHandler every 2 s, and each
 * tick runs startCheckSpeed on the handler's thread. The first tick sends request "1", later ticks
 * send "0", and the run ends when the checkSpeedTime countdown reaches zero. RouterManager answers
 * on mHandler with code 29, and HandleCheckSpeedRes shows the speeds and can end the countdown
 * early. The button label records whether a test is running.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.ArcProgressbar;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.CheckSpeedResponse;
import com.fenvilin.smart.router.RouterManager;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：检测网速
 */
@SuppressLint("HandlerLeak" )
public class CheckSpeed extends Activity {

	/**
	 * Message code for timer ticks, kept apart from the response code 29 used by RouterManager.
	 */
	private final static int CHECK_SPEED = 502;
	/**
	 * Number of ticks in a run; at one tick per 2000 ms this spans about 60 s.
	 */
	private final static int ONE_MINUTE = 30;
	private final static int ZERO_MINUTE = 0;
	/** 界面控制 **/
	private RelativeLayout upReturnBtn;

	private ImageView startCheck;
	private TextView startCheckTxt;
	private TextView speedDepict;
	private TextView maxSpeed;
	private TextView maxKbs;
	private TextView maxTips;
	private TextView averageSpeed;
	private TextView averageKbs;
	private TextView averageTips;
	
	private ImageView checkLoading;
	private AnimationController aController;
	
	private ImageView checkHand;
	private ArcProgressbar acrProgressbar;
	private ChangeSize changeSize;
	
	/*--- 检测网速定时器 ---*/
	private Timer checkSpeedTimer;
	/**
	 * Countdown of remaining ticks: 30 means the next tick starts the test, 0 means the next tick
	 * finishes it.
	 */
	private int checkSpeedTime = ONE_MINUTE;
	
	/** 路由器业务 **/
	private RouterManager mRouterManager;
	
	/**
	 * Error toasts are shown only until the first valid speed reading of a run arrives.
	 */
	private boolean canCheckSpeedToast = true; /*toast提示*/	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_loading_layout);
		DataCache.getInstance().addActivity(this);
		
		aController = new AnimationController(this);
		aController.setRefresh_rotate(); 
		changeSize = new ChangeSize(this);

		upReturnBtn = (RelativeLayout) findViewById(R.id.return_layout);
		upReturnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The timer is cancelled before closing so that no more ticks are posted.
				if (checkSpeedTimer != null) {
					checkSpeedTimer.cancel();
				}
				DataCache.getInstance().finishActivity(CheckSpeed.this);
			}
		});
		initArcProgress();
	}
	
	public void initArcProgress() {
		checkHand = (ImageView) findViewById(R.id.check_speed_hand);
		ViewGroup.LayoutParams params = checkHand.getLayoutParams();
		// Hand size is 260/960 of changeSize.getHeight(); for example 1920 gives a 520 × 520
		// square.
		params.width = changeSize.getHeight()*260/960;
		params.height = params.width;
		checkHand.setLayoutParams(params);
		
		checkLoading = (ImageView) findViewById(R.id.check_speed_loading);

		mRouterManager = new RouterManager();
		startCheck = (ImageView) findViewById(R.id.start_check_speed);
		startCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start or stop is chosen by the label text, which serves as the running flag.
				if (startCheckTxt.getText().toString()
						.equals(getString(R.string.check_speed_start))) { /*---- 开始检网 ---*/
					canCheckSpeedToast = true;
					// A new Timer is made for each run, because a cancelled java.util.Timer cannot
					// schedule again; the first tick fires at once.
					checkSpeedTimer = new Timer();
					checkSpeedTime = ONE_MINUTE;
					checkSpeedTimer.schedule(new checkSpeedTask(), ZERO_MINUTE, 2000L);
				} else if (startCheckTxt.getText().toString()
						.equals(getString(R.string.check_speed_stop))) { /*---- 停止检网 ---*/
					if (checkSpeedTimer != null) {
						checkSpeedTimer.cancel();
					}
					// A manual stop resets the UI like a finished run, but shows the idle
					// description instead of the finished one.
					startCheckTxt.setText(R.string.check_speed_start);
					speedDepict.setText(R.string.check_speed_static);
					startCheck.setImageResource(R.drawable.check_speed_btn_press);
					
					acrProgressbar.setProgress("0.1");

					checkLoading.setVisibility(View.INVISIBLE);
					checkLoading.clearAnimation();
				}
			}
		});
		startCheckTxt = (TextView) findViewById(R.id.check_speedbtn_txt);
		speedDepict = (TextView) findViewById(R.id.speed_depict);
		maxSpeed = (TextView) findViewById(R.id.max_speed);
		maxKbs = (TextView) findViewById(R.id.max_kbs);
		maxTips = (TextView) findViewById(R.id.max_tips);
		averageSpeed = (TextView) findViewById(R.id.average_speed);
		averageKbs = (TextView) findViewById(R.id.average_kbs);
		averageTips = (TextView) findViewById(R.id.average_tips);

		changeSize.setTextSize(maxSpeed, getResources().getDimension(R.dimen.check_speed));
		changeSize.setTextSize(maxKbs, getResources().getDimension(R.dimen.check_speed_kbs));
		changeSize.setTextSize(maxTips, getResources().getDimension(R.dimen.check_speed_tips));
		changeSize.setTextSize(averageSpeed, getResources().getDimension(R.dimen.check_speed));
		changeSize.setTextSize(averageKbs, getResources().getDimension(R.dimen.check_speed_kbs));
		changeSize.setTextSize(averageTips, getResources().getDimension(R.dimen.check_speed_tips));
		
		acrProgressbar = (ArcProgressbar)findViewById(R.id.arc_progress);
		// The gauge is given the hand view, which it moves when its progress changes.
		acrProgressbar.SetHand(checkHand);
		acrProgressbar.setProgress("0.1");
	}

	/************************** 检网业务*********************************/
	public void startCheckSpeed() {

		// Trace: the tick at 0 s sees 30, starts and drops to 29; ticks at 2 s to 58 s send "0"
		// and count down to 0; the tick at 60 s takes the 0 branch and stops.
		if (checkSpeedTime == ONE_MINUTE) { /*---- check_speed=1;表示开始检网 ----*/
			checkLoading.setVisibility(View.VISIBLE);
			checkLoading.startAnimation(aController.getRefresh_rotate());
			
			startCheckTxt.setText(R.string.check_speed_stop);
			speedDepict.setText(R.string.check_speed_doing);
			maxSpeed.setTextColor(getResources().getColor(
					R.color.main_blue_color));
			averageSpeed.setTextColor(getResources().getColor(
					R.color.main_blue_color));
			maxSpeed.setText(R.string.o);
			averageSpeed.setText(R.string.o);
			maxKbs.setText("Kb/s");
			averageKbs.setText("Kb/s");
			startCheck.setImageResource(R.mipmap.check_speed_stop);
			// "1" opens a test on the router; later ticks send "0" to poll it.
			mRouterManager.check_speed(mHandler, "1");
		} else if (checkSpeedTime == ZERO_MINUTE) {
			if (checkSpeedTimer != null) {
				checkSpeedTimer.cancel();
			}

			checkLoading.setVisibility(View.INVISIBLE);
			checkLoading.clearAnimation();
			
			startCheckTxt.setText(R.string.check_speed_start);
			speedDepict.setText(R.string.check_speed_finish);
			acrProgressbar.setProgress("0.1");
			startCheck.setImageResource(R.drawable.check_speed_btn_press);
			
			// Returns before the decrement, so the counter stays at 0 once a run is finished.
			return;
		} else { /*---- check_speed=0;\u8868\u793a\u7ee7\u7eed\u68c0\u7f51 ----*/
			mRouterManager.check_speed(mHandler, "0");
		}

		checkSpeedTime--;
	}

	/** 检测网速任务 */
	private class checkSpeedTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread; the UI work is left to mHandler. The handler is copied to
			// a local so that the null check and the send use the same reference after onDestroy
			// clears the field.
			Message message = new Message();
			message.what = CHECK_SPEED;
			Handler handler = mHandler;
			if (handler == null) {
				return;
			}
			handler.sendMessage(message);
		}
	}

	@SuppressWarnings("rawtypes")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null) {
				return;
			}
			// Code 29 carries the speed response; CHECK_SPEED is a timer tick.
			switch (msg.what) {
		    	case 29: /*---- 检测网速 ----*/
		    		HandleCheckSpeedRes(msg);
		    		break;
				case CHECK_SPEED:
					startCheckSpeed();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	public void HandleCheckSpeedRes(Message message) {
		// A null response is ignored, and the next tick polls again.
		if (message.obj == null) {
			return;
		}

		CheckSpeedResponse response = (CheckSpeedResponse) message.obj;
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			// Readings that arrive after the user has stopped the test, with the label back to
			// start, are not shown.
			if (startCheckTxt.getText().toString()
					.equals(getString(R.string.check_speed_stop))) {
				// A missing or "0" download speed leaves the gauge and texts unchanged.
				if ((response.getDownload_speed() != null)  && !("0".equals(response.getDownload_speed()))) {
					canCheckSpeedToast = false;

					acrProgressbar.setProgress(response.getDownload_speed());

					// Util.KbTranform2 gives comma-separated text: element 0 is shown as the
					// number and element 1 as the unit.
					String[] max_speed = Util.KbTranform2(response.getMax_speed()).split(",");
					String[] average_speed = Util.KbTranform2(response.getAverage_speed()).split(",");

					maxSpeed.setText(max_speed[0]);
					maxKbs.setText(max_speed[1]);

					averageSpeed.setText(average_speed[0]);
					averageKbs.setText(average_speed[1]);
				}
			}

			// Checking "1" sets the countdown to zero, so the next tick runs the finish branch of
			// startCheckSpeed.
			if (response.getChecking() != null
					&& response.getChecking().equals("1")) {
				checkSpeedTime = ZERO_MINUTE;
			}
		} else { /*---- 检网出错 ----*/
			if (canCheckSpeedToast) {
				Constants.showErrowCode(CheckSpeed.this, response.getError_code());
			}	
		}
	}

	protected void onDestroy() {
		// The timer is cancelled before the handler is cleared, so no more ticks are queued.
		if (checkSpeedTimer != null) {
			checkSpeedTimer.cancel();
		}
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back cancels the timer and closes the screen through DataCache, then passes the key
			// to super.
			if (checkSpeedTimer != null) {
				checkSpeedTimer.cancel();
			}
			DataCache.getInstance().finishActivity(CheckSpeed.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
