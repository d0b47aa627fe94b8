/*
 * Screen for creating or editing a sleep schedule entry. Four cyclic wheels pick the start and end
 * hour and minute, seven day toggles pick the repeat days, and the save button sends the entry
 * through RouterManager. When the launching intent carries a "sleepItem" extra, the screen
 * preloads it and saves as a modification under its id; otherwise it saves a new entry with a null
 * id. The day flags are the shared state: onDayClick and the preload set them, and setRepeatDay
 * turns them into repeat_Day and the summary label. mHandler routes SECOND_DAY to the next-day
 * mark and messages 76 and 78 to the response methods.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.HealthSleepItem;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;
import com.fenvilin.smart.wheelview.NumericWheelAdapter;
import com.fenvilin.smart.wheelview.WheelView;

import java.net.HttpURLConnection;
import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class HealthyAddSleepItem extends Activity {

	private TextView title;
	private ImageButton returnBtn;
	private Loading mLoading;
	private RouterManager mRouterManager;
	private Button saveBtn;

	/**
	 * Wheels for start hour, start minute, end hour and end minute. Their adapters start at 0, so
	 * a wheel's item index equals the value it shows.
	 */
	private WheelView mStartHW, mStartMW, mEndHW, mEndMW;
	private TextView mStartHtxt, mStartMtxt, mEndHtxt, mEndMtxt, cycleDay;
	private ImageView mStartHimg, mStartMimg, mEndHimg, mEndMimg;
	private TextView mMonday, mTuesday, mWednesDay, mThursday, mFriday,
			mSaturday, mSunday, secondDay;// 添加日期
	private ChangeSize mChangeSize;
	/**
	 * Message code that handleMessage answers by recomputing the next-day mark with setSecondDay.
	 */
	public static final int SECOND_DAY = 1000;
	// 勾选
	private boolean mMondayCheck = false, mTuesdayCheck = false,
			mWednesDayCheck = false, mThursdayCheck = false,
			mFridayCheck = false, mSaturdayCheck = false, mSundayCheck = false;

	/**
	 * Rewritten from the day flags by every setRepeatDay call, Sunday first. For example, Monday
	 * and Friday checked gives "1,5", and no day checked gives "-1".
	 */
	private String repeat_Day = "-1";// -1无 0 周日 1周一 2周二 3周三 4周四 5周五 6周六
									// 逗号分割:每天：0,1,2,3,4,5,6
	private HealthSleepItem mSleepItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.healthy_add_sleep_item);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.healthy_add_sleep_item);

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(HealthyAddSleepItem.this);
			}
		});

		mRouterManager = new RouterManager();
		mLoading = new Loading(this, R.id.loading);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh item from the wheels' current strings on each click, so nothing
				// is saved until the wheels are read here.
				HealthSleepItem mTemp = new HealthSleepItem();
				mTemp.setStart_h(mStartHW.getStringCurrentItem());
				mTemp.setStart_m(mStartMW.getStringCurrentItem());
				mTemp.setEnd_h(mEndHW.getStringCurrentItem());
				mTemp.setEnd_m(mEndMW.getStringCurrentItem());
				// Hour and minute strings are concatenated only to compare the two times. For
				// example, 07:30 to 07:30 gives "0730" for both and is rejected below.
				String startTime = mTemp.getStart_h() + mTemp.getStart_m();
				String endTime = mTemp.getEnd_h() + mTemp.getEnd_m();

				// A start equal to the end would be a zero-length sleep, so the entry is refused
				// with a toast and no request is sent.
				if (startTime.equals(endTime)) {
					Toast.makeText(HealthyAddSleepItem.this,
							R.string.tips_sleep_time_length, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// repeat_Day is already current here because setRepeatDay runs after every toggle
				// and after the edit-mode preload.
				mTemp.setRepeat_day(repeat_Day);
				mTemp.setEnable("1");
				// Edit mode reuses the loaded item's id so the request targets that entry. Add
				// mode clears the id.
				if (mSleepItem != null) {
					mTemp.setId(mSleepItem.getId());
					// A false return shows a network error at once. A true return starts the
					// loading view, which the matching response handler ends.
					if (mRouterManager.modifySleepItem(mHandler, mTemp)) {
						mLoading.start(R.string.loading_txt_save);
					} else {
						Toast.makeText(HealthyAddSleepItem.this,
								R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mTemp.setId(null);
					if (mRouterManager.addSleepItem(mHandler, mTemp)) {
						mLoading.start(R.string.loading_txt_save);
					} else {
						Toast.makeText(HealthyAddSleepItem.this,
								R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		/** 添加日期 */
		mChangeSize = new ChangeSize(this);
		cycleDay = (TextView) findViewById(R.id.cycle_days);
		mMonday = (TextView) findViewById(R.id.monday);
		mTuesday = (TextView) findViewById(R.id.tuesday);
		mWednesDay = (TextView) findViewById(R.id.wednesday);
		mThursday = (TextView) findViewById(R.id.thursday);
		mFriday = (TextView) findViewById(R.id.friday);
		mSaturday = (TextView) findViewById(R.id.saturday);
		mSunday = (TextView) findViewById(R.id.sunday);
		/** 初始化View长宽 */
		mChangeSize.changeViewHeight(mMonday, 1, 7);
		mChangeSize.changeViewHeight(mTuesday, 1, 7);
		mChangeSize.changeViewHeight(mWednesDay, 1, 7);
		mChangeSize.changeViewHeight(mThursday, 1, 7);
		mChangeSize.changeViewHeight(mFriday, 1, 7);
		mChangeSize.changeViewHeight(mSaturday, 1, 7);
		mChangeSize.changeViewHeight(mSunday, 1, 7);

		// Every day view shares the same listener class, which tells the days apart by view id.
		mMonday.setOnClickListener(new onDayClick());
		mTuesday.setOnClickListener(new onDayClick());
		mWednesDay.setOnClickListener(new onDayClick());
		mThursday.setOnClickListener(new onDayClick());
		mFriday.setOnClickListener(new onDayClick());
		mSaturday.setOnClickListener(new onDayClick());
		mSunday.setOnClickListener(new onDayClick());

		// Must run before the edit-mode preload below, because the preload moves wheels that
		// setTime creates and configures.
		setTime();

		// A non-null extra switches the screen into edit mode, and the save button then sends a
		// modification instead of an add.
		mSleepItem = (HealthSleepItem) this.getIntent().getSerializableExtra("sleepItem");
		if (mSleepItem != null) {//修改睡眠
			// Splits the stored code on commas. For example, "0,3" yields ["0","3"], which checks
			// Sunday and Wednesday, while "-1" yields ["-1"] and skips the loop.
			String[] days = mSleepItem.getRepeat_day().split(",");
			if(!days[0].equals("-1")){
				for (int i=0;i<days.length;i++) {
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
			// All flags start false, so this paints only the days the stored code turned on.
			setDayText();

			// Rebuilds repeat_Day and the label from the flags just set, so saving without
			// touching the days keeps the stored days.
			setRepeatDay();
			// /设置起始时间
			int start_h = Integer.valueOf(mSleepItem.getStart_h());
			// The wheel index equals the hour, so "07" parses to 7 and selects item 7. The text
			// above the wheel is refreshed by hand to match.
			mStartHW.setCurrentItem(start_h);
			mStartHtxt.setText(mStartHW.getStringCurrentItem());
			int start_m = Integer.valueOf(mSleepItem.getStart_m());
			mStartMW.setCurrentItem(start_m);
			mStartMtxt.setText(mStartMW.getStringCurrentItem());

			// ///////////////////////////////结束时间
			int end_h = Integer.valueOf(mSleepItem.getEnd_h());
			mEndHW.setCurrentItem(end_h);
			mEndHtxt.setText(mEndHW.getStringCurrentItem());

			int end_m = Integer.valueOf(mSleepItem.getEnd_m());
			mEndMW.setCurrentItem(end_m);
			mEndMtxt.setText(mEndMW.getStringCurrentItem());
			// Runs once all four wheels hold the stored times, so the next-day mark reflects the
			// loaded entry.
			setSecondDay();
		}

	}

	/** 设置时间选择器 */
	public void setTime() {

		/** 配置 WindowView */
		mStartHimg = ((ImageView) findViewById(R.id.strat_hour));
		mStartMimg = ((ImageView) findViewById(R.id.strat_min));
		mEndHimg = ((ImageView) findViewById(R.id.end_hour));
		mEndMimg = ((ImageView) findViewById(R.id.end_min));

		mStartHtxt = (TextView) findViewById(R.id.start_hour_txt);
		mStartMtxt = (TextView) findViewById(R.id.start_min_txt);
		mEndHtxt = (TextView) findViewById(R.id.end_hour_txt);
		mEndMtxt = (TextView) findViewById(R.id.end_min_txt);
		secondDay = (TextView) findViewById(R.id.second_day);

		/** 配置默认时间 */
		Calendar c = Calendar.getInstance();
		
		// The default start is two minutes from now. For example, 14:30 gives 14:32, 14:58 rolls
		// to 15:00, and 23:59 wraps to 00:00.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		if(minute > 57){
			minute = 0;
			hour++;
			if(hour == 24){
				hour = 0;
			}
		}else{
			minute = minute+2;
		}

		/** 配置 启始的小时 */
		mStartHW = (WheelView) findViewById(R.id.start_hour_select);
		NumericWheelAdapter numericWheelAdapter0 = new NumericWheelAdapter(0,
				23, "00");
		mStartHW.setAdapter(numericWheelAdapter0);
		mStartHW.setCyclic(true);
		// The start wheels open at the computed time, while the end wheels below open at 23:59.
		mStartHW.setCurrentItem(hour);
		mStartHW.setTopView(mStartHtxt);
		mStartHW.setBottomView(mStartHimg);
		mStartHW.setmHandler(mHandler);
		// The text above each wheel is set explicitly so it shows the initial selection before any
		// scroll.
		mStartHtxt.setText(mStartHW.getStringCurrentItem() + "");

		/** 配置 启始的分钟 */
		mStartMW = (WheelView) findViewById(R.id.start_min_select);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0,
				59, "00");
		mStartMW.setAdapter(numericWheelAdapter1);
		mStartMW.setCyclic(true);
		mStartMW.setCurrentItem(minute);
		mStartMW.setTopView(mStartMtxt);
		mStartMW.setBottomView(mStartMimg);
		mStartMW.setmHandler(mHandler);
		mStartMtxt.setText(mStartMW.getStringCurrentItem() + "");

		/** 配置 结束的小时 */
		mEndHW = (WheelView) findViewById(R.id.end_hour_select);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0,
				23, "00");
		mEndHW.setAdapter(numericWheelAdapter2);
		mEndHW.setCyclic(true);
		mEndHW.setCurrentItem(23);
		mEndHW.setTopView(mEndHtxt);
		mEndHW.setBottomView(mEndHimg);
		// All four wheels get mHandler, which handles SECOND_DAY by recomputing the next-day
		// mark.
		mEndHW.setmHandler(mHandler);
		mEndHtxt.setText(mEndHW.getStringCurrentItem() + "");

		/** 配置 结束的分钟 */
		mEndMW = (WheelView) findViewById(R.id.end_min_select);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0,
				59, "00");
		mEndMW.setAdapter(numericWheelAdapter3);
		mEndMW.setCyclic(true);
		mEndMW.setCurrentItem(59);
		mEndMW.setTopView(mEndMtxt);
		mEndMW.setBottomView(mEndMimg);
		mEndMW.setmHandler(mHandler);
		mEndMtxt.setText(mEndMW.getStringCurrentItem() + "");
	}

	/**
	 * Walks the flags from Sunday through Saturday and builds the stored code and the visible
	 * label together. For example, Sunday and Tuesday give "0,2" and a label of the two day names.
	 */
	public void setRepeatDay() {
		boolean everyDay = true;
		String day = getString(R.string.none);
		// Both outputs reset on each call, so the result depends only on the current flags and not
		// on earlier calls.
		repeat_Day = "-1";
		if (!mSundayCheck) {
			everyDay = false;
		} else {
			day = getString(R.string.sunday);
			repeat_Day = "0";
		}
		if (!mMondayCheck) {
			everyDay = false;
		} else {
			// The label still equal to the "none" string marks the first checked day. That day
			// replaces both the label and "-1", and later days are appended with commas.
			if (day.equals(getString(R.string.none))) {
				day = getString(R.string.monday);
				repeat_Day = "1";
			} else {
				day = day + ", " + getString(R.string.monday);
				repeat_Day = repeat_Day + ",1";
			}
		}
		if (!mTuesdayCheck) {
			everyDay = false;
		} else {
			if (day.equals(getString(R.string.none))) {
				day = getString(R.string.tuesday);
				repeat_Day = "2";
			} else {
				day = day + ", " + getString(R.string.tuesday);
				repeat_Day = repeat_Day + ",2";
			}
		}

		if (!mWednesDayCheck) {
			everyDay = false;
		} else {
			if (day.equals(getString(R.string.none))) {
				day = getString(R.string.wednesday);
				repeat_Day = "3";
			} else {
				day = day + ", " + getString(R.string.wednesday);
				repeat_Day = repeat_Day + ",3";
			}
		}

		if (!mThursdayCheck) {
			everyDay = false;
		} else {
			if (day.equals(getString(R.string.none))) {
				day = getString(R.string.thursday);
				repeat_Day = "4";
			} else {
				day = day + ", " + getString(R.string.thursday);
				repeat_Day = repeat_Day + ",4";
			}
		}

		if (!mFridayCheck) {
			everyDay = false;
		} else {
			if (day.equals(getString(R.string.none))) {
				day = getString(R.string.friday);
				repeat_Day = "5";
			} else {
				day = day + ", " + getString(R.string.friday);
				repeat_Day = repeat_Day + ",5";
			}
		}

		if (!mSaturdayCheck) {
			everyDay = false;
		} else {
			if (day.equals(getString(R.string.none))) {
				day = getString(R.string.saturday);
				repeat_Day = "6";
			} else {
				day = day + ", " + getString(R.string.saturday);
				repeat_Day = repeat_Day + ",6";
			}
		}

		// everyDay stays true only when all seven flags are set. The label then becomes the
		// every-day string, while repeat_Day stays "0,1,2,3,4,5,6".
		if (everyDay == true) {
			day = getString(R.string.every_day);
		}
		cycleDay.setText(day);

	}

	/**
	 * Each click flips one day's flag, restyles that day as on or off, and then calls setRepeatDay
	 * so repeat_Day never lags behind the toggles.
	 */
	private class onDayClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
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
			}
			// Runs after every toggle so the summary label and the saved code stay in step with
			// the flags.
			setRepeatDay();
		}
	}
	
	/**设置勾上的天数背景和颜色*/
	public void setDayText(){
		// Sets only the "on" style. Unchecked days keep the style they already have, which is fine
		// here because this is called only right after creation.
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

	/** 显示第二天 */
	private void setSecondDay() {
		// Shows the next-day mark when the end time is earlier than the start. For example, 23:00
		// to 07:00 shows it, 22:00 to 23:00 hides it, and equal hours fall back to comparing
		// minutes.
		if (mStartHW.getCurrentItem() < mEndHW.getCurrentItem()) {
			secondDay.setVisibility(View.GONE);
		} else if (mStartHW.getCurrentItem() == mEndHW.getCurrentItem()) {
			// With equal hours, an end minute at or after the start minute stays on the same day.
			// For example, 10:15 to 10:45 hides the mark, and 10:45 to 10:15 shows it.
			if (mStartMW.getCurrentItem() <= mEndMW.getCurrentItem()) {
				secondDay.setVisibility(View.GONE);
			} else {
				secondDay.setVisibility(View.VISIBLE);
			}
		} else {
			secondDay.setVisibility(View.VISIBLE);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls this field, so any message arriving after the screen is destroyed is
			// dropped here.
			if (mHandler == null) {
				return;
			}
			// Messages 76 and 78 carry replies for the add and modify requests, and SECOND_DAY
			// refreshes the next-day mark.
			switch (msg.what) {
			case 76:// 添加睡眠
				handleAddSleepItemResponse(msg);
				break;
			case 78:// 修改睡眠
				handleModifySleepItemResponse(msg);
				break;
			case HealthyAddSleepItem.SECOND_DAY:
				setSecondDay();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The loading view ends first so it closes on every outcome. A null reply is reported as a
	 * network error.
	 */
	private void handleModifySleepItemResponse(Message msg) {
		mLoading.end();

		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;

		// Only HTTP 200 counts as saved. Any other status shows the server's error code through
		// Constants, and the screen stays open for a retry.
		if (mResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
			Intent mData = new Intent();
			mData.putExtra("save_success", true);
			// Result code 1 with "save_success" set to true tells the caller the list should
			// reflect the saved entry. The screen then closes through DataCache.
			setResult(1, mData);

			DataCache.getInstance().finishActivity(this);
		} else {
			Constants.showErrowCode(this, mResponse.getError_code());
		}

	}

	/**
	 * Follows the same steps as the modify handler: end loading, treat a null reply as a network
	 * error, and finish with result 1 only on HTTP 200.
	 */
	private void handleAddSleepItemResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
		if (mResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
			Intent mData = new Intent();
			mData.putExtra("save_success", true);
			setResult(1, mData);
			DataCache.getInstance().finishActivity(this);
		} else {
			Constants.showErrowCode(this, mResponse.getError_code());
		}
	}

	@Override
	protected void onDestroy() {
		// Nulled before anything else so handleMessage ignores late replies from requests still in
		// flight.
		mHandler = null;
		// Replaces the layout with an empty one, and System.gc below only asks the runtime to
		// collect.
		HealthyAddSleepItem.this.setContentView(R.layout.view_null);

		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through DataCache, the same path as the return button, before the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(HealthyAddSleepItem.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
