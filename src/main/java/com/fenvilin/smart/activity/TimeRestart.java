/*
 * Lets the user view and edit a router's scheduled restart: hour, minute, repeat days and an
 * on/off switch. onCreate builds the views and sets the time wheels to a default, then asks
 * RouterManager for the current settings. The reply comes back through mHandler and fills in the
 * day flags, wheels and switch. Tapping a day flips its flag, and setRepeatDay rebuilds both the
 * repeat_Day string and the summary label from all seven flags. Save compares the edited values
 * with the loaded ones and sends them only when something changed and at least one day is picked.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.R;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.TimeRestartResponse;
import com.fenvilin.smart.router.RouterManager;
import com.fenvilin.smart.wheelview.NumericWheelAdapter;
import com.fenvilin.smart.wheelview.WheelView;

import java.util.Calendar;

/**
 * The screen is registered with DataCache on creation, and every exit path (return button, back
 * key, successful save) closes it through DataCache.finishActivity.
 */
@SuppressLint("HandlerLeak") public class TimeRestart extends Activity{

	//自定义标题
	private TextView title;
	/**
	 * Top-bar button that closes the screen.
	 */
	private ImageButton returnBtn;
	private RouterManager mRouterManager;
	private Loading mLoading;
	private WheelView mStartHW;
	private WheelView mStartMW;
	private ChangeSize mChangeSize;

	private ImageView mStartHimg;

	private MySwitch timeRestartSwitch;

	/**
	 * "-1" means no day is selected. Otherwise it holds a comma list of day numbers in
	 * Sunday-first order, 0 for Sunday through 6 for Saturday, e.g. "0,3,5". The field is
	 * rewritten only by setRepeatDay.
	 */
	private String repeat_Day = "-1";
	private TextView cycleDay;

	private TextView mMonday;

	private boolean mMondayCheck;

	private TextView mTuesday;
	private boolean mTuesdayCheck;

	private TextView mWednesDay;

	private boolean mWednesDayCheck;

	private TextView mThursday;

	private boolean mThursdayCheck;

	private TextView mFriday;

	private boolean mFridayCheck;

	private TextView mSaturday;

	private boolean mSaturdayCheck;

	private TextView mSunday;

	private boolean mSundayCheck;
	/**
	 * Settings last loaded from the router; null until a successful reply arrives. Save uses it as
	 * the baseline for detecting an unchanged form.
	 */
	private TimeRestartResponse timeRestartInfo;
	private TextView mStartHtxt;
	private TextView mStartMtxt;
	private ImageView mStartMimg;
	private Button saveBtn;
	/**
	 * Receives the results of the RouterManager calls made from this screen, keyed by msg.what.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so a reply that arrives after the screen is gone is
			// dropped here and does not touch released views.
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
				// restart time info received
				case 314:
					handleGetTimeRestartResponse(msg);
					break;
				// restart time saved
				case 312:
					handleSetTimeRestartResponse(msg);
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Views are looked up and listeners attached before any network request, so a reply can never
	 * arrive before the fields it fills exist.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.set_restart_time);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.time_restart);
		DataCache.getInstance().addActivity(this);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				DataCache.getInstance().finishActivity(TimeRestart.this);
			}
		});
		mRouterManager = new RouterManager();
		mLoading = new Loading(TimeRestart.this, R.id.loading);
		timeRestartSwitch = (MySwitch) findViewById(R.id.time_restart_switch);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The router expects the switch state as "1" for on and "0" for off.
				String enableRestart = "0";
				if(timeRestartSwitch.isMyChecked()){
					enableRestart = "1";
				}

				// Skips a save that would change nothing. Each wheel value is compared both as-is
				// and with a leading "0" added to the stored value, so a wheel showing "07"
				// matches a stored "7". When nothing has been loaded yet, the check is skipped and
				// the save goes ahead.
				if(timeRestartInfo != null
						&& enableRestart.equals(timeRestartInfo.getEnable_restart())
						&& repeat_Day.equals(timeRestartInfo.getRepeat_day())
						&& (mStartHW.getStringCurrentItem().equals(timeRestartInfo.getStart_h()) || mStartHW
						.getStringCurrentItem().equals("0"+timeRestartInfo.getStart_h()))
						&& (mStartMW.getStringCurrentItem().equals(timeRestartInfo.getStart_m()) || mStartMW
						.getStringCurrentItem().equals("0"+timeRestartInfo.getStart_m()) )){
					Toast.makeText(TimeRestart.this, R.string.set_msg_repeat_tips, Toast.LENGTH_SHORT).show();
					return;
				}

				// A save with no repeat day is refused, because "-1" is the no-day marker.
				if(!repeat_Day.equals("-1")){
					// A true return means the request was sent, so the spinner is shown until
					// handleSetTimeRestartResponse ends it. A false return means it could not be
					// sent, and a network error is shown at once.
					if(mRouterManager.setRestartTime(mHandler,
							mStartHW.getStringCurrentItem(), mStartMW.getStringCurrentItem(), repeat_Day,enableRestart)){
						mLoading.start(R.string.loading_txt_save);
					}else{
						Toast.makeText(TimeRestart.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(TimeRestart.this, R.string.select_repeat_day_tips, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mChangeSize = new ChangeSize(this);
		cycleDay = (TextView) findViewById(R.id.cycle_days);
		mMonday = (TextView) findViewById(R.id.monday);
		mTuesday = (TextView) findViewById(R.id.tuesday);
		mWednesDay = (TextView) findViewById(R.id.wednesday);
		mThursday = (TextView) findViewById(R.id.thursday);
		mFriday = (TextView) findViewById(R.id.friday);
		mSaturday = (TextView) findViewById(R.id.saturday);
		mSunday = (TextView) findViewById(R.id.sunday);
		mChangeSize.changeViewHeight(mMonday, 1, 7);
		mChangeSize.changeViewHeight(mTuesday, 1, 7);
		mChangeSize.changeViewHeight(mWednesDay, 1, 7);
		mChangeSize.changeViewHeight(mThursday, 1, 7);
		mChangeSize.changeViewHeight(mFriday, 1, 7);
		mChangeSize.changeViewHeight(mSaturday, 1, 7);
		mChangeSize.changeViewHeight(mSunday, 1, 7);
		mMonday.setOnClickListener(new onDayClick());
		mTuesday.setOnClickListener(new onDayClick());
		mWednesDay.setOnClickListener(new onDayClick());
		mThursday.setOnClickListener(new onDayClick());
		mFriday.setOnClickListener(new onDayClick());
		mSaturday.setOnClickListener(new onDayClick());
		mSunday.setOnClickListener(new onDayClick());

		// setTime must run before getRestartTimeInfo, because refreshTimeRestartInfo moves
		// mStartHW and mStartMW, which setTime creates.
		setTime();
		// The spinner is started only if the request was sent; the get-response handler ends it.
		if (mRouterManager.getRestartTimeInfo(mHandler)) {
			mLoading.start(R.string.loading);
		}
	}

	/**
	 * Creates both wheels and sets them to a default time a little ahead of the current clock. The
	 * router's stored time replaces it once it loads.
	 */
	public void setTime() {

		mStartHimg = (ImageView) findViewById(R.id.strat_hour);
		mStartMimg = (ImageView) findViewById(R.id.strat_min);
		mStartHtxt = (TextView) findViewById(R.id.start_hour_txt);

		mStartMtxt = (TextView) findViewById(R.id.start_min_txt);

		Calendar c = Calendar.getInstance();
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);
		// default start time is two minutes from now, rounded to the next full hour near the end of an hour
		if (curMinute > 57) {
			curHour++;
			curMinute = 0;
			if (curHour == 24) {
				curHour = 0;
			}
		} else
			curMinute = curMinute + 2;

		mStartHW = (WheelView) findViewById(R.id.start_hour_select);
		// The adapter starts at 0, so an item index equals its hour value; this lets
		// setCurrentItem take curHour directly.
		mStartHW.setAdapter(new NumericWheelAdapter(0, 23, "00"));
		mStartHW.setCyclic(true);
		mStartHW.setCurrentItem(curHour);
		mStartHW.setTopView(mStartHtxt);
		mStartHW.setBottomView(mStartHimg);
		// The label above the wheel starts with the wheel's own text for the chosen item.
		mStartHtxt.setText("" + mStartHW.getStringCurrentItem());

		mStartMW = (WheelView) findViewById(R.id.start_min_select);
		// The minute adapter also starts at 0, so the index passed to setCurrentItem is the minute
		// itself.
		mStartMW.setAdapter(new NumericWheelAdapter(0, 59, "00"));
		mStartMW.setCyclic(true);
		mStartMW.setCurrentItem(curMinute);
		mStartMW.setTopView(mStartMtxt);
		mStartMW.setBottomView(mStartMimg);
		mStartMtxt.setText("" + mStartMW.getStringCurrentItem());
	}

	/**
	 * One shared handler for all seven day views, chosen by view id. Each tap flips that day's
	 * flag and switches it between the on style (white text) and the off style.
	 */
	private class onDayClick implements View.OnClickListener {

		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.monday:
					mMondayCheck = !mMondayCheck;
					if (mMondayCheck) {
						mMonday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mMonday.setTextColor(getResources().getColor(R.color.white));
					} else {
						mMonday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mMonday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}
					break;
				case R.id.tuesday:
					mTuesdayCheck = !mTuesdayCheck;
					if (mTuesdayCheck) {
						mTuesday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mTuesday.setTextColor(getResources().getColor(R.color.white));
					} else {
						mTuesday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mTuesday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}
					break;
				case R.id.wednesday:
					mWednesDayCheck = !mWednesDayCheck;
					if (mWednesDayCheck) {
						mWednesDay.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mWednesDay.setTextColor(getResources().getColor(R.color.white));
					} else {
						mWednesDay.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mWednesDay.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}
					break;
				case R.id.thursday:
					mThursdayCheck = !mThursdayCheck;
					if (mThursdayCheck) {
						mThursday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mThursday.setTextColor(getResources().getColor(R.color.white));
					} else {
						mThursday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mThursday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}

					break;
				case R.id.friday:
					mFridayCheck = !mFridayCheck;
					if (mFridayCheck) {
						mFriday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mFriday.setTextColor(getResources().getColor(R.color.white));
					} else {
						mFriday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mFriday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}
					break;
				case R.id.saturday:
					mSaturdayCheck = !mSaturdayCheck;
					if (mSaturdayCheck) {
						mSaturday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mSaturday.setTextColor(getResources().getColor(R.color.white));
					} else {
						mSaturday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mSaturday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}

					break;
				case R.id.sunday:
					mSundayCheck = !mSundayCheck;
					if (mSundayCheck) {
						mSunday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
						mSunday.setTextColor(getResources().getColor(R.color.white));
					} else {
						mSunday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_off);
						mSunday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
					}
					break;
				default:
					break;
			}
			// Runs after every tap, whichever day was hit, so repeat_Day and the summary label
			// always match the current flags.
			setRepeatDay();
		}
	}

	/**
	 * Walks the days from Sunday to Saturday, so the order of repeat_Day and of the label does not
	 * depend on tap order. A day's entry starts the list while the label still reads "none", and
	 * is appended after ", " otherwise. For example, Sunday and Wednesday give "0,3", and Tuesday
	 * alone gives "2". tempBool stays true only if all seven are checked. The label then reads
	 * "every day", while repeat_Day still lists "0,1,2,3,4,5,6".
	 */
	public void setRepeatDay() {
		String tempStr = getString(R.string.none);
		repeat_Day = "-1";
		boolean tempBool = true;
		if (mSundayCheck) {
			tempStr = getString(R.string.sunday);
			repeat_Day = "0";
		} else {
			tempBool = false;
		}
		if (mMondayCheck) {
			if (tempStr.equals(getString(R.string.none))) {
				tempStr = getString(R.string.monday);
				repeat_Day = "1";
			} else {
				tempStr = tempStr + ", " + getString(R.string.monday);
				repeat_Day = repeat_Day + ",1";
			}

		} else {
			tempBool = false;
		}

		if (mTuesdayCheck) {
			if (tempStr.equals(getString(R.string.none))) {
				tempStr = getString(R.string.tuesday);
				repeat_Day = "2";
			} else {
				tempStr = tempStr + ", " + getString(R.string.tuesday);
				repeat_Day =repeat_Day+",2";
			}
		} else {
			tempBool = false;
		}

		if (mWednesDayCheck) {
			if (tempStr.equals(getString(R.string.none))) {
				tempStr = getString(R.string.wednesday);
				repeat_Day = "3";
			} else {
				tempStr = tempStr + ", " + getString(R.string.wednesday);
				repeat_Day =repeat_Day+",3";
			}
		} else {
			tempBool = false;
		}

		if (mThursdayCheck) {
			if (tempStr.equals(getString(R.string.none))) {
				tempStr = getString(R.string.thursday);
				repeat_Day = "4";
			} else {
				tempStr = tempStr + ", " + getString(R.string.thursday);
				repeat_Day =repeat_Day+",4";
			}
		} else {
			tempBool = false;
		}

		if (mFridayCheck) {
			if (tempStr.equals(getString(R.string.none))) {
				tempStr = getString(R.string.friday);
				repeat_Day = "5";
			} else {
				tempStr = tempStr + ", " + getString(R.string.friday);
				repeat_Day =repeat_Day+",5";
			}
		} else {
			tempBool = false;
		}

		if (mSaturdayCheck) {
			if (tempStr.equals(getString(R.string.none))) {
				tempStr = getString(R.string.saturday);
				repeat_Day = "6";
			} else {
				tempStr = tempStr + ", " + getString(R.string.saturday);
				repeat_Day =repeat_Day+",6";
			}
		} else {
			tempBool = false;
		}

		if (tempBool) {
			tempStr = getString(R.string.every_day);
		}
		cycleDay.setText(tempStr);
	}

	/**
	 * Only applies the on style to checked days. Unchecked days keep whatever style they already
	 * have, so this fits only the first fill after loading, before any taps.
	 */
	public void setDayText() {
		if (mMondayCheck) {
			mMonday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mMonday.setTextColor(getResources().getColor(R.color.white));
		}

		if (mTuesdayCheck) {
			mTuesday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mTuesday.setTextColor(getResources().getColor(R.color.white));
		}

		if (mWednesDayCheck) {
			mWednesDay.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mWednesDay.setTextColor(getResources().getColor(R.color.white));
		}

		if (mThursdayCheck) {
			mThursday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mThursday.setTextColor(getResources().getColor(R.color.white));
		}

		if (mFridayCheck) {
			mFriday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mFriday.setTextColor(getResources().getColor(R.color.white));
		}

		if (mSaturdayCheck) {
			mSaturday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mSaturday.setTextColor(getResources().getColor(R.color.white));
		}

		if (mSundayCheck) {
			mSunday.setBackgroundResource(R.mipmap.healthy_add_sleep_day_bg_on);
			mSunday.setTextColor(getResources().getColor(R.color.white));
		}

	}
	/**
	 * 设置定时重启返回处理函数
	 *
	 * @param msg
	 */
	private void handleSetTimeRestartResponse(Message msg) {
		// The spinner is ended before any other step, so it is dismissed on success, on error and
		// on a missing reply alike.
		mLoading.end();
		// A null obj is treated as a request that got no usable reply.
		if (msg.obj == null) {
			Toast.makeText(TimeRestart.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		NoBodyResponse mNoBodyResponse = (NoBodyResponse) msg.obj;
		// Only status 200 counts as saved, and the screen then closes. Any other status shows the
		// message for the reply's error code.
		if (mNoBodyResponse.getStatusCode() == 200) {
			Toast.makeText(TimeRestart.this, R.string.loading_txt_set_success, Toast.LENGTH_SHORT).show();
			DataCache.getInstance().finishActivity(TimeRestart.this);
		} else {
			Constants.showErrowCode(TimeRestart.this, mNoBodyResponse.getError_code());
		}
	}
	/**
	 * Same pattern as the set handler: end the spinner, treat a null obj as a network failure, and
	 * act on the reply only if its status is 200.
	 */
	private void handleGetTimeRestartResponse(Message msg) {
		mLoading.end();

		if (msg.obj == null) {
			Toast.makeText(TimeRestart.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		TimeRestartResponse mTimeRestartResponse = (TimeRestartResponse) msg.obj;

		if (mTimeRestartResponse.getStatusCode() == 200) {
			refreshTimeRestartInfo(mTimeRestartResponse);
		} else {
			Constants.showErrowCode(TimeRestart.this, mTimeRestartResponse.getError_code());
		}

	}

	/**
	 * Stores the reply as the unchanged-form baseline, then shows its days, time and switch state.
	 */
	private void refreshTimeRestartInfo(TimeRestartResponse timeRestartResponse) {

		timeRestartInfo = timeRestartResponse;

		if(timeRestartResponse.getRepeat_day() != null) {
			// Entries other than "0" through "6" match no branch and are ignored. Flags are only
			// ever set to true here, never cleared.
			String[] days = timeRestartResponse.getRepeat_day().split(",");
			if(days.length > 0){
				for(int i=0; i<days.length; i++){
					if(days[i].equals("0")){
						mSundayCheck = true;
					}else if(days[i].equals("1")){
						mMondayCheck = true;
					}else if(days[i].equals("2")){
						mTuesdayCheck = true;
					}else if(days[i].equals("3")){
						mWednesDayCheck = true;
					}else if(days[i].equals("4")){
						mThursdayCheck = true;
					}else if(days[i].equals("5")){
						mFridayCheck = true;
					}else if(days[i].equals("6")){
						mSaturdayCheck = true;
					}
				}
			}

			// setDayText styles the checked days, and setRepeatDay then rebuilds repeat_Day and
			// the label from those flags.
			setDayText();
			setRepeatDay();

			// The hour and minute strings must parse as decimal integers, or Integer.valueOf
			// throws NumberFormatException. Since both wheels start at 0, the parsed value is used
			// directly as the item index. These lines run only when repeat_day is non-null.
			mStartHW.setCurrentItem(Integer.valueOf(timeRestartResponse.getStart_h()));
			mStartHtxt.setText(mStartHW.getStringCurrentItem());
			mStartMW.setCurrentItem(Integer.valueOf(timeRestartResponse.getStart_m()));
			mStartMtxt.setText(mStartMW.getStringCurrentItem());
		}
		// Only "1" turns the switch on; any other value, null included, turns it off.
		if("1".equals(timeRestartResponse.getEnable_restart())){
			timeRestartSwitch.setChecked(true);
		}else{
			timeRestartSwitch.setChecked(false);
		}
	}

	@Override protected void onDestroy() {
		// Clearing mHandler makes the null check in handleMessage drop replies that are still on
		// their way.
		mHandler = null;
		// Swaps in a different layout so this screen's view tree is no longer held by the window
		// before the activity is torn down.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also closes the screen through DataCache, then the default key handling
		// still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(TimeRestart.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
