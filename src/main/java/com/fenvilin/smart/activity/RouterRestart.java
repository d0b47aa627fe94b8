/*
 * Restarts the router after the user confirms in a dialog. The confirm button records the Wi-Fi
 * band and whether the session is remote, then calls RouterManager.restart with mHandler, and the
 * reply arrives as message 25 in ResponseRestartMethod. A remote session marks the router
 * unreachable in the cache and closes at once. A local one rejoins the current network using the
 * stored name and password, and that result arrives as message 350 in wifiConnectSuccess, which
 * closes the activity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.RouterOperateLoading;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

@SuppressLint("HandlerLeak")
public class RouterRestart extends Activity {

	private ImageButton returnBtn;
	private TextView title;
	private Button routerOperate;
	private RouterOperateLoading mLoadingView;
	private RouterManager mRouterManager;
	private String wifiType = null;
	/**
	 * Set when the user confirms, as the opposite of isRemote. True means the phone must rejoin
	 * the router's Wi-Fi after the restart.
	 */
	private boolean needConnect = false;
	/**
	 * Message 350 carries a Boolean connect result, and message 25 carries a NoBodyResponse, or
	 * null when the request failed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 350:
				wifiConnectSuccess(msg);
				break;
			case 25:
				// onDestroy nulls mHandler, so a restart reply that arrives after the activity is
				// destroyed is ignored.
				if (mHandler == null) {
					return;
				}
				ResponseRestartMethod(msg);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_restart);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);

		title.setText(R.string.router_restart);

		mRouterManager = new RouterManager();

		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DataCache.getInstance().finishActivity(RouterRestart.this);
			}
		});

		routerOperate = (Button) findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onHintDialog().show();
			}
		});
	}

	/**
	 * A null obj means the request failed. A 200 reply branches on needConnect, and any other
	 * status shows the router's error code and keeps the screen open.
	 */
	public void ResponseRestartMethod(Message msg) {
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(RouterRestart.this, R.string.router_restart_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}

		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
		if (mResponse.getStatusCode() == 200) {
			if (!needConnect) {
				mLoadingView.end();
				// The remote path does not wait for the router to come back. It flags the cached
				// status as unreachable so that other code reading DataCache can see the restart.
				DataCache.getInstance().getmRouterStatus().setIs_router_unreachable(true);
				Toast.makeText(RouterRestart.this, R.string.router_restart_success,
						Toast.LENGTH_SHORT).show();
				DataCache.getInstance().finishActivity(this);
				return;
			}

			// The reconnect is given up to 31 attempts with a default delay of 45000, which is a
			// much larger retry budget than the reset screen's 5.
			WifiConnect mWifiConnect = new WifiConnect(this, mHandler);
			mWifiConnect.setMaxCount(31);
			mWifiConnect.setDefaultDelayTime(45000);
			// "_5G" selects the stored 5 GHz name and password, and any other band value uses the
			// 2.4 GHz entry. Both use WPA.
			if (wifiType.equals("_5G")) {
				mWifiConnect.Connect(DataCache.getInstance().getCurrentWiFi()
						.getName5g(), DataCache.getInstance().getCurrentWiFi()
						.getPassword5g(), WifiConnect.WifiCipherType.WIFICIPHER_WPA);
			} else {
				mWifiConnect.Connect(DataCache.getInstance().getCurrentWiFi()
						.getName24g(), DataCache.getInstance().getCurrentWiFi()
						.getPassword24g(), WifiConnect.WifiCipherType.WIFICIPHER_WPA);
			}
		} else {
			mLoadingView.end();
			Constants.showErrowCode(this,mResponse.getError_code());
		}
	}

	public void wifiConnectSuccess(Message msg) {

		mLoadingView.end();
		// The restart itself already succeeded, so both branches report success. A failed rejoin
		// only appends the Wi-Fi hint.
		if ((Boolean) msg.obj) {
			Toast.makeText(RouterRestart.this,
					R.string.router_restart_success, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(
					RouterRestart.this,
					getString(R.string.router_restart_success)
							+ getString(R.string.tips_wifi_connect_fail),
					Toast.LENGTH_SHORT).show();
		}
		DataCache.getInstance().finishActivity(this);
	}

	public Dialog onHintDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_router_restart_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// These are snapshotted before sending the request because
								// ResponseRestartMethod reads them once the reply arrives.
								wifiType = DataCache.getInstance()
										.getWifiType();
								needConnect = !DataCache.getInstance()
										.isRemote();
								
								// The loading text tells a local user to expect a reconnect, while
								// a remote user gets the plain restart text.
								int strResId = DataCache.getInstance()
										.isRemote() ? R.string.start_restart_router
										: R.string.start_restart_router_needconnect;
								// If the request cannot be started, a network-error toast is shown
								// and the loading view stays hidden.
								if (mRouterManager.restart(mHandler)) {
									mLoadingView.setText(strResId);
									mLoadingView.start();
								} else {
									Toast.makeText(RouterRestart.this,
											R.string.error_network_error,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed while the loading view is visible, so the screen cannot be left
			// during a restart.
			if (mLoadingView.isShow()) {
				return false;
			}
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler lets case 25 ignore any late reply.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
