/*
 * Shows the router tool grid and sends each tap to the screen for that tool. onCreate binds the
 * views, registers the activity with the shared DataCache, and for two router models hides the
 * speed-check cell and shows the timed-restart cell. Most buttons share OnClickImp, which first
 * calls startLogin to check login, router sleep and configuration state, then picks the target
 * screen by view id. Sleep/wake and timed restart are started for a result, so onActivityResult
 * can refresh the sleep/wake label from the cached router status.
 */
package com.fenvilin.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.fileexplorer.RouterFileViewActivity;
import com.fenvilin.smart.service.Deviceinfo;

public class ToolActivity extends Activity {
	private ImageView checkSpeed,routerReset,routerRestart,routerLedSwitch;
	private ImageView routerSleepOrWake,albumBackup,healthServer,guestWiFi;
	private ImageView timeRestartBtn;
	private ImageView routerShutdown;
	private ImageView wifi_schedul;
	private ImageView fileBtn;
	private TextView sleepOrWakeTxt;
	private ImageButton returnBtn;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tool_page);
		
		// The activity is registered with DataCache here. Both the return button and the back key
		// close it through DataCache.finishActivity.
		DataCache.getInstance().addActivity(this);
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.tool);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(ToolActivity.this);
			}
		});
		checkSpeed = (ImageView)findViewById(R.id.tool_check_speed);
		routerReset = (ImageView)findViewById(R.id.tool_restore_router);
		routerRestart = (ImageView)findViewById(R.id.tool_restart_router);
		routerShutdown = (ImageView)findViewById(R.id.tool_shutdown_router);
		routerLedSwitch = (ImageView)findViewById(R.id.tool_led_control);
		routerSleepOrWake = (ImageView)findViewById(R.id.tool_sleep_or_wake_up);
		albumBackup = (ImageView)findViewById(R.id.tool_back_up);
		healthServer = (ImageView)findViewById(R.id.tool_health);
		guestWiFi = (ImageView)findViewById(R.id.tool_guest_wifi);
		timeRestartBtn = (ImageView)findViewById(R.id.tool_timing_restart);
		sleepOrWakeTxt = (TextView)findViewById(R.id.tool_sleep_or_wake_txt);
		fileBtn = (ImageView)findViewById(R.id.router_file_manager);
		wifi_schedul = (ImageView)findViewById(R.id.tool_wifi_scheduler);
		// Each of these eleven buttons gets its own OnClickImp. The instances hold no state, so
		// only the view id switch in onClick decides where a tap goes.
		checkSpeed.setOnClickListener(new OnClickImp());
		routerReset.setOnClickListener(new OnClickImp());
		routerRestart.setOnClickListener(new OnClickImp());
		routerShutdown.setOnClickListener(new OnClickImp());
		routerLedSwitch.setOnClickListener(new OnClickImp());
		routerSleepOrWake.setOnClickListener(new OnClickImp());
		albumBackup.setOnClickListener(new OnClickImp());
		healthServer.setOnClickListener(new OnClickImp());
		guestWiFi.setOnClickListener(new OnClickImp());
		timeRestartBtn.setOnClickListener(new OnClickImp());
		wifi_schedul.setOnClickListener(new OnClickImp());
		// The file manager does not go through startLogin. Its only check is the USB disk flag,
		// and it shows a toast when no disk is present.
		fileBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!DataCache.getInstance().isHasDisk()){
					Toast.makeText(ToolActivity.this, R.string.no_USB,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ToolActivity.this,RouterFileViewActivity.class);
				startActivity(intent);
			}
		});
		// INVISIBLE keeps the speed-check cell's space in the layout, so the other cells do not
		// shift. The timed-restart cell is made visible for these two models.
		if("RN340".equals(DataCache.getInstance().getmRouterStatus().getModel())
				||"Router 1200S".equals(DataCache.getInstance().getmRouterStatus().getModel())){
			findViewById(R.id.check_speed_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.timing_restart_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否是登陆用户,是：直接工具界面，否：跳转到登陆界面
	 */
	public boolean startLogin() {
		Intent intent = new Intent();
		// When the user is not logged in, a UserInfo(false) is stored, the login screen opens with
		// a slide animation, and false is returned so the caller does nothing more.
		if (!DataCache.getInstance().isLogin()) {
			DataCache.getInstance().setUserInfo(new UserInfo(false));
			intent.setClass(ToolActivity.this, Login.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			return false;
		}
		// If the router is asleep, the sleep/wake screen is opened for a result. This lets
		// onActivityResult update the label when the user comes back.
		if (DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
			intent.setClass(ToolActivity.this, RouterSleepOrWake.class);
			startActivityForResult(intent, 0);
			return false;
		}
		// In remote mode the configured flag comes from the cached router status. In local mode it
		// comes from the cached Deviceinfo instead.
		if (DataCache.getInstance().isRemote()) {//远程命令
			if (!DataCache.getInstance().getmRouterStatus().isHas_config()) {
				intent.setClass(ToolActivity.this, Guide.class);
				startActivity(intent);
				return false;
			}else{
				return true;
			}
		} else {
			Deviceinfo device = DataCache.getInstance().getDeviceinfo();
			// Only a has_config of exactly "0" sends the user to Guide. For example, a null device
			// returns true, "1" returns true, and "0" opens Guide and returns false.
			if (device == null || !"0".equals(device.getHas_config())) {
				return true;
			}
			intent.setClass(ToolActivity.this, Guide.class);
			startActivity(intent);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request and result codes are ignored. The label always follows the cached sleep
		// state: a sleeping router shows the wake text, otherwise the sleep text.
		if (DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
			sleepOrWakeTxt.setText(R.string.router_wake);
		} else {
			sleepOrWakeTxt.setText(R.string.router_sleep);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class OnClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When startLogin returns false, it has already opened Login, RouterSleepOrWake or
			// Guide, so the tap is dropped.
			if (!startLogin()) {
				return;
			}
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tool_guest_wifi:
				intent.setClass(ToolActivity.this, GuestWiFi.class);
				startActivity(intent);
				break;
			case R.id.tool_check_speed:
				// The speed test needs the cached network-status flag to be true. If it is false,
				// only a toast is shown.
				if(!DataCache.getInstance().getmRouterStatus().isIs_network_status_ok()){
					Toast.makeText(ToolActivity.this, R.string.internet_bug, Toast.LENGTH_SHORT).show();
					break;
				}
				
				intent.setClass(ToolActivity.this, CheckSpeed.class);
				startActivity(intent);
				break;
			case R.id.tool_health:
				intent.setClass(ToolActivity.this,HealthyServer.class);
				// HealthyServer serves both the health button and the WiFi scheduler button. The
				// isWiFiPower extra is true here and false for the scheduler.
				intent.putExtra("isWiFiPower", true);
				startActivity(intent);
				break;
			case R.id.tool_back_up:
				if(!DataCache.getInstance().isHasDisk()){
					Toast.makeText(ToolActivity.this, R.string.no_USB,
							Toast.LENGTH_SHORT).show();
					break;
				}
				intent.setClass(ToolActivity.this, AlbumBackup.class);
				startActivity(intent);
				break;
			case R.id.tool_led_control:
				intent.setClass(ToolActivity.this, RouterLedSwitch.class);
				startActivity(intent);
				break;
			case R.id.tool_restart_router:
				intent.setClass(ToolActivity.this, RouterRestart.class);
				startActivity(intent);
				break;
			case R.id.tool_shutdown_router:
				intent.setClass(ToolActivity.this, RouterShutdown.class);
				startActivity(intent);
				break;
			case R.id.tool_restore_router:
				intent.setClass(ToolActivity.this, RouterReset.class);
				startActivity(intent);
				break;
			case R.id.tool_sleep_or_wake_up:
				intent.setClass(ToolActivity.this, RouterSleepOrWake.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.tool_timing_restart:
				intent.setClass(ToolActivity.this, TimeRestart.class);
				// Timed restart is also started for a result. When it returns, onActivityResult
				// refreshes the sleep/wake label, because it does not check which request
				// finished.
				startActivityForResult(intent, 0);
				break;
			case R.id.tool_wifi_scheduler:
				intent.setClass(ToolActivity.this, HealthyServer.class);
				intent.putExtra("isWiFiPower", false);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// These clear the button view references before the framework destroys the activity.
		checkSpeed = null;routerReset = null;routerRestart = null;
		routerLedSwitch = null;routerSleepOrWake = null;albumBackup = null;
		healthServer = null;guestWiFi = null;fileBtn = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, DataCache.finishActivity runs first, and the event is still passed to
		// super for default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DataCache.getInstance().finishActivity(ToolActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
