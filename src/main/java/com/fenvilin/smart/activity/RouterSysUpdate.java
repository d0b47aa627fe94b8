/*
 * Drives a router firmware upgrade screen: it shows the current and available versions, asks the
 * router for firmware info, and after the user confirms it starts a firmware download, polls its
 * progress and triggers the upgrade at 100 percent. Every network call goes through RouterManager
 * with mHandler as callback, and each reply comes back as a Message whose what code picks the
 * method that handles it. Fields carry state between steps: mRouterStatus holds the old and new
 * versions, isFirstGetInfo keeps the automatic query from showing error dialogs, and needConnect
 * and wifiType decide whether the upgrade ends by reconnecting Wi-Fi. Progress polling is a chain
 * of delayed QUERY_TASK_PROGRESS messages that each progress reply re-arms until it reaches 100 or
 * is cancelled.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.RouterOperateLoading;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.RouterMainStatus;
import com.fenvilin.smart.http.message.FWDownloadProgressResponse;
import com.fenvilin.smart.http.message.GetFirmwareInfoResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

/**
 * 类说明：  路由器系统升级
 */
@SuppressLint("HandlerLeak")
public class RouterSysUpdate extends Activity {
	
	/**
	 * Code for the delayed poll message that this activity sends to itself; it shares the switch
	 * in mHandler with the response codes 31, 70, 96, 98, 300 and 350, so it must differ from all
	 * of them.
	 */
	private static final int QUERY_TASK_PROGRESS = 5000;
	private ImageButton returnBtn, mainReturnBtn;
	private TextView mCurrentV, mNewV, mFunction;
	// 查询升级固件的Loading
	private Loading mLoading;
	// 操作路由器Loading
	private RouterOperateLoading mLoadingView;
	// 查看log
	private RelativeLayout newVLayout;
	// 路由器升级按钮
	private Button routerOperate;
	private RouterManager mRouterManager;
	private RouterMainStatus mRouterStatus;

	// rom download
	private View romDownloadView;
	private TextView romDownloadProgress;
	private Button romDownloadCancel;
	private AnimationController aController;
	
	private View logView;
	private ImageView turnRightImg;
	private String wifiType = null;
	/**
	 * Set only when the download reaches 100, as the opposite of DataCache's remote flag; when
	 * true, a successful upgrade ends with a Wi-Fi reconnect reported as code 350 instead of
	 * simply closing the download panel.
	 */
	private boolean needConnect = false;
	/**
	 * Stays true for the automatic query made in onCreate, so errors there only change text; a
	 * press of the check button sets it false so later replies show error dialogs.
	 */
	private boolean isFirstGetInfo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_sys_upgrade);
		DataCache.getInstance().addActivity(this);
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		mLoading = new Loading(this, R.id.loading);
		mainReturnBtn = (ImageButton) findViewById(R.id.main_return_btn);
		mainReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterSysUpdate.this);
			}
		});

		mRouterStatus = DataCache.getInstance().getmRouterStatus();
		mCurrentV = (TextView) findViewById(R.id.current_version);
		mNewV = (TextView) findViewById(R.id.new_version);
		mFunction = (TextView) findViewById(R.id.new_function);

		mCurrentV.setText(getString(R.string.router_current_version) + " "
				+ mRouterStatus.getOld_version());
		// With no known new version the old one is shown as new; the click handlers compare
		// mNewV's text with the old version to detect the no-update state, so this equality
		// matters.
		if (mRouterStatus.getNew_version().equals("")) {
			mNewV.setText(mRouterStatus.getOld_version());
		} else {
			mNewV.setText(mRouterStatus.getNew_version());
		}
		
		routerOperate = (Button) findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Text equal to the old version means no newer firmware is known, so the button
				// re-queries; otherwise it opens the confirm dialog that starts the download.
				if (mNewV.getText().toString().equals(mRouterStatus.getOld_version())) {// Check for ROM updates
					isFirstGetInfo = false;
					getFirmwareInfo();
				}else {// Start Upgrading the ROM
					onHintDialog().show();
				}
			}
		});
		
		// Automatic first query; its reply is handled only after onCreate returns, since mHandler
		// runs on this same thread, so the views set up below are ready by then.
		getFirmwareInfo();

		newVLayout = (RelativeLayout) findViewById(R.id.router_new_version_layout);
		newVLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The change log panel opens only when a newer version is shown.
				if (mNewV.getText().toString().equals(mRouterStatus.getOld_version())) {
					return;
				}
				
				openLogViewLayout();
			}
		});
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeLogViewLayout();
			}
		});

		turnRightImg = (ImageView) findViewById(R.id.turn_right_img);
		
		initUI();
		setRouterOperateBtnStatus();
	}
	
	private void getFirmwareInfo(){
		// The loading view is shown only when the request was issued; the reply arrives as code 70
		// and ResponseGetFirmwareInfo ends the loading.
		if (mRouterManager.getFirmwareInfo(mHandler)) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT)
			.show();
		}
	}

	private void initUI() {
		// 进度条初始化
		romDownloadView = findViewById(R.id.rom_download_progress_view);
		romDownloadProgress = (TextView) findViewById(R.id.progress);
		romDownloadCancel = (Button) findViewById(R.id.load_cancel);
		aController = new AnimationController(this);
		logView = (View) findViewById(R.id.log_view);
		// Pending polls are removed first so no new progress request goes out, then the router is
		// asked to cancel (reply code 98) and the panel is hidden; case 300 drops progress replies
		// while the panel is hidden, so a reply already in flight is ignored.
		romDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelQueryTaskProgress();
				mRouterManager.fwDownloadCancel(mHandler);
				closeDownloadLayout();
			}
		});
	}

	public void opendownloadLayout() {
		romDownloadView.clearAnimation();
		aController.setPush_up_in();
		romDownloadView.startAnimation(aController.getPush_up_in());
		// Each opening resets the shown progress to 0 percent.
		romDownloadProgress.setText(getString(R.string.downloading_rom) + ":0%");
		romDownloadCancel.setVisibility(View.VISIBLE);
		romDownloadView.setVisibility(View.VISIBLE);
	}

	public void closeDownloadLayout() {
		romDownloadView.clearAnimation();
		aController.setPush_down_out();
		romDownloadView.startAnimation(aController.getPush_down_out());
		// Visibility changes at once, not after the animation, and case 300 in mHandler checks
		// this visibility.
		romDownloadView.setVisibility(View.GONE);
	}

	public void openLogViewLayout() {

		logView.clearAnimation();
		aController.setSlide_right_in();
		logView.startAnimation(aController.getSlide_right_in());
		logView.setVisibility(View.VISIBLE);
	}

	public void closeLogViewLayout() {
		logView.clearAnimation();
		aController.setSlide_right_out();
		logView.startAnimation(aController.getSlide_right_out());
		logView.setVisibility(View.GONE);
	}

	public Dialog onHintDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_router_sys_upgrade_confirm)
				.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// The download reply arrives as code 96 and
								// handleFMDownloadResponse starts polling from there.
								if (mRouterManager.fwDownload(mHandler)) {
									mLoading.setLoadTxt(R.string.apk_upgrade);
									mLoading.start();
								} else {
									Toast.makeText(RouterSysUpdate.this, R.string.error_network_error,
											Toast.LENGTH_SHORT).show();
								}
								
								dialog.dismiss();
							}
						});

		return builder.create();
	}
	
	private void setRouterOperateBtnStatus(){
		// Per the inline comment, a result of zero or less means no newer firmware, giving the
		// plain check-update style; otherwise the button becomes the green go-to-upgrade button
		// with the arrow shown.
		if(Util.CompareApkVersion.compare(mRouterStatus.getNew_version(), mRouterStatus.getOld_version()) <= 0){// No need for upgrade
			routerOperate.setText(R.string.check_update);
			turnRightImg.setVisibility(View.INVISIBLE);
			routerOperate.setBackgroundResource(R.mipmap.white_btn_bg);
			routerOperate.setTextColor(getResources().getColor(R.color.router_app_update_txtColor));
		}else{
			routerOperate.setText(R.string.tips_go_to_upgrade);
			turnRightImg.setVisibility(View.VISIBLE);
			routerOperate.setBackgroundResource(R.drawable.green_btn_press);
			routerOperate.setTextColor(getResources().getColor(R.color.white));
		}
	}

	public void ResponseGetFirmwareInfo(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			mFunction.setText(R.string.router_app_update_tips);
			Toast.makeText(RouterSysUpdate.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		GetFirmwareInfoResponse mResponse = (GetFirmwareInfoResponse) msg.obj;
		if (mResponse.getStatusCode() == 200) {

			// An empty or null version leaves both the label and the stored new version unchanged.
			if (mResponse.getVersion() == null || mResponse.getVersion().equals("")) {
			}else{
				mNewV.setText(mResponse.getVersion());
				// mRouterStatus comes from DataCache, so the stored version is the one later used
				// by the progress poll and by the upgrade call.
				mRouterStatus.setNew_version(mResponse.getVersion());
			}
			
			if (mResponse.getChange_log() == null || mResponse.getChange_log().equals("")) {
				mFunction.setText(R.string.router_app_update_tips);
			}else{
				mFunction.setText(mResponse.getChange_log());
			}
			
			// The no-upgrade dialog appears only for a user-triggered query, not for the automatic
			// one.
			if(Util.CompareApkVersion.compare(mRouterStatus.getNew_version(), mRouterStatus.getOld_version()) <= 0 && !isFirstGetInfo){// 不需要升级
				Constants.showErrowCode(RouterSysUpdate.this, "31056");
			}
		} else {
			mFunction.setText(R.string.router_app_update_tips);
			// For this error code the label goes back to the old version, which returns both click
			// handlers to the no-update state.
			if (mResponse.getError_code() != null && mResponse.getError_code().equals("31056") ) {
				mNewV.setText(mRouterStatus.getOld_version() != null ? mRouterStatus.getOld_version() : "");
			}
						
			if (!isFirstGetInfo) {// Not the first time to download data popup error code
				Constants.showErrowCode(RouterSysUpdate.this, mResponse.getError_code());
			}
		}

		// Runs for every non-null reply; the null path returns early and leaves the button style
		// as it was.
		setRouterOperateBtnStatus();
	}

	/**
	 * Handles code 31; it branches on needConnect because the local case already closed the
	 * download panel and shows mLoadingView, while the remote case still shows the download panel.
	 */
	public void ResponseUpgradeMethod(Message msg) {

		if (msg.obj == null) {
			if (!needConnect) {
				closeDownloadLayout();
			}else{
				mLoadingView.end();
			}
			Toast.makeText(RouterSysUpdate.this, R.string.router_sys_update_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
		if (mResponse.getStatusCode() == 200) {
			if (!needConnect) {
				closeDownloadLayout();
				Toast.makeText(RouterSysUpdate.this, R.string.router_sys_update_success_tips,
						Toast.LENGTH_LONG).show();
			} else {
				// After a local upgrade the activity reconnects to the cached current Wi-Fi with
				// its stored password; the result comes back as code 350 to wifiConnectSuccess.
				WifiConnect mWifiConnect = new WifiConnect(RouterSysUpdate.this, mHandler);
				mWifiConnect.setMaxCount(31);
				mWifiConnect.setDefaultDelayTime(50000);
				// wifiType was captured at 100 percent; "_5G" selects the 5G name with that suffix
				// appended, any other value the 2.4G credentials.
				if (wifiType.equals("_5G")) {
					mWifiConnect.Connect(DataCache.getInstance()
							.getCurrentWiFi().getName5g() + "_5G", DataCache
							.getInstance().getCurrentWiFi().getPassword5g(),
							WifiConnect.WifiCipherType.WIFICIPHER_WPA	);
				} else {
					mWifiConnect.Connect(DataCache.getInstance()
							.getCurrentWiFi().getName24g(), DataCache
							.getInstance().getCurrentWiFi().getPassword24g(),
							WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				}
			}
		} else {
			// Error path: ends the operate loading and shows the router's error code.
			mLoadingView.end();
			Constants.showErrowCode(RouterSysUpdate.this, mResponse.getError_code());
		}
	}
	
	/**
	 * Both outcomes finish the activity; a failed reconnect only adds the Wi-Fi failure text after
	 * the success text.
	 */
	public void wifiConnectSuccess(Message msg){
		mLoadingView.end();
		boolean result = (Boolean) msg.obj;
		if(result){
			Toast.makeText(RouterSysUpdate.this, R.string.router_sys_update_success, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(RouterSysUpdate.this, getString(R.string.router_sys_update_success)
					+ getString(R.string.tips_wifi_connect_fail), Toast.LENGTH_LONG).show();
		}
		DataCache.getInstance().finishActivity(RouterSysUpdate.this);
	}
	
	private void handleFMDownloadResponse(Message msg){
		mLoading.end();
		if(msg.obj == null) {
			Toast.makeText(RouterSysUpdate.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
		if (mResponse.getStatusCode() == 200) {
			// The first poll is scheduled 2 seconds later, and the panel opens at 0 percent.
			queryTaskProgress();
			opendownloadLayout();
		} else {
			Constants.showErrowCode(RouterSysUpdate.this, mResponse.getError_code());
		}
	}

	/**
	 * Each call queues one poll 2000 ms ahead; the poll sends fwDownloadProgress, whose reply
	 * (code 300) reaches refreshDownloadProgress, which queues the next one. The null check stops
	 * the chain after onDestroy.
	 */
	public void queryTaskProgress() {
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;		
		if(mHandler  == null) return ;
		mHandler.sendMessageDelayed(msg, 2000);
	}

	public void cancelQueryTaskProgress() {
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		// removeMessages drops every queued message with this code; the new Message serves only to
		// carry the code.
		mHandler.removeMessages(msg.what);
	}

	public void refreshDownloadProgress(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			closeDownloadLayout();
			Toast.makeText(RouterSysUpdate.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		FWDownloadProgressResponse mResponse = (FWDownloadProgressResponse) msg.obj;
		if (mResponse.getStatusCode() == 200) {
			// Percent is compared as a string: "0" re-polls without touching the text, "45" shows
			// ":45%" and re-polls, and only an exact "100" starts the upgrade.
			if ("0".equals(mResponse.getPercent())) {
				queryTaskProgress();
				return;
			}else {
				romDownloadProgress.setText(getString(R.string.downloading_rom) + ":" + mResponse.getPercent() + "%");
				if (mResponse.getPercent().equals("100")) {
					wifiType = DataCache.getInstance().getWifiType();
					// Captured now because ResponseUpgradeMethod needs these values after the
					// upgrade reply.
					needConnect = !DataCache.getInstance().isRemote();
					if (mRouterManager.upgrade(mHandler, mRouterStatus.getNew_version())) {
						if (needConnect) {
							mLoadingView.setText(R.string.start_update_router_needconnect);
							mLoadingView.start();
							closeDownloadLayout();
						}else {
							romDownloadProgress.setText(getString(R.string.start_update_router));
						}
					} else {
						closeDownloadLayout();
						Toast.makeText(RouterSysUpdate.this,
								R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
					
					// Clears any poll still queued so no progress request follows the upgrade
					// call.
					cancelQueryTaskProgress();
				} else {
					queryTaskProgress();
				}
			}
		} else {
			closeDownloadLayout();
			Constants.showErrowCode(RouterSysUpdate.this, mResponse.getError_code());
		}
	}

	/**
	 * Handles code 98; a null reply is ignored without a message.
	 */
	private void HandlerCancelAppSetup(Message msg) {
		mLoading.end();
		
		if(msg.obj == null) return;
		
		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
		if(mResponse.getStatusCode() == 200){
			Toast.makeText(RouterSysUpdate.this, R.string.downloading_rom_cancel, Toast.LENGTH_SHORT).show();
		}else{
			Constants.showErrowCode(RouterSysUpdate.this, mResponse.getError_code());
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 31:// upgrade response
				if(mHandler == null) return;
				ResponseUpgradeMethod(msg);
				break;
				
			case 70:// firmware info response
				if(mHandler == null) return ;
				ResponseGetFirmwareInfo(msg);
				break;
				
			case 96:// firmware download response
				if(mHandler == null) return ;
				handleFMDownloadResponse(msg);
				break;
				
			case 98:// download cancel response
				if(mHandler == null) return ;
				HandlerCancelAppSetup(msg);
				break;
				
			case 300:// download progress response
				// Progress replies are also dropped while the download panel is hidden, that is
				// after a cancel or close.
				if(mHandler  == null || romDownloadView.getVisibility() != View.VISIBLE) return ;
				refreshDownloadProgress(msg);
				break;
			
			case 350:// wifi reconnect result
				wifiConnectSuccess(msg);
				break;
				
			case QUERY_TASK_PROGRESS:
				// Without a known new version no request is sent, so no reply re-arms the poll and
				// the chain stops.
				if (mRouterStatus.getNew_version() != null) {
					mRouterManager.fwDownloadProgress(mHandler, mRouterStatus.getNew_version());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is ignored while the operate loading is shown, so the screen cannot be left
			// during the upgrade or reconnect.
			if (mLoadingView.isShow()) {
				return false;
			}
			
			// Back first closes an open log panel before it leaves the screen.
			if (logView.getVisibility() == View.VISIBLE) {
				closeLogViewLayout();
				return false;
			}
			
			DataCache.getInstance().finishActivity(RouterSysUpdate.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Queued polls are removed, and clearing the handler makes late responses return early in
		// handleMessage.
		cancelQueryTaskProgress();
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
}
