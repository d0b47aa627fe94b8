/*
 * Resets the router to factory settings after the user confirms in a dialog, then follows the
 * router until it is usable again. The confirm button records the Wi-Fi band and whether the
 * session is remote, then calls RouterManager.restore with mHandler, and its reply comes back as
 * message 33 in ResponseRestoreMethod. A remote session polls the cached router status every 5
 * seconds. A local one reconnects the phone to the router's open default network, and that result
 * comes back as message 350 in wifiConnectSuccess.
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
public class RouterReset extends Activity {

	private ImageButton returnBtn;
	private TextView title;
	private Button routerOperate;
	private RouterOperateLoading mLoadingView;
	private RouterManager mRouterManager;
	private String wifiType = null;
	private String initWifiName;
	/**
	 * True only for a local session. It is set when the user confirms and decides whether a
	 * successful reply leads to status polling or to a Wi-Fi reconnect.
	 */
	private boolean needConnect = false;
	private static final int GET_ROUTER_INITCONFIG = 1000;
	/**
	 * Counts the re-polls since the last successful restore reply. ResponseRestoreMethod sets it
	 * back to 0, so each restore gets the full budget.
	 */
	private int getConfigCount = 0;
	/**
	 * All results arrive here on the main thread: 350 carries a Boolean connect result, 33 carries
	 * a NoBodyResponse or null, and GET_ROUTER_INITCONFIG is this activity's own delayed poll
	 * tick.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 350:
				wifiConnectSuccess(msg);
				break;
			case 33:
				// onDestroy clears mHandler, so a restore reply that lands after the activity is
				// gone is dropped here.
				if (mHandler == null) {
					return;
				}
				ResponseRestoreMethod(msg);
				break;
			case GET_ROUTER_INITCONFIG:
				if (mHandler == null) {
					return;
				}

				// Poll until the router reports it is unconfigured and reachable again
				if (DataCache.getInstance().getmRouterStatus().isHas_config() || 
						DataCache.getInstance().getmRouterStatus().isIs_router_unreachable()) {
					// With the limit 15, counts 0 to 15 each send one more poll, which gives 17
					// checks at 5-second steps, the last about 85 seconds after the reply, before
					// the activity closes.
					if (getConfigCount <= 15) {
						getConfigCount += 1;
						// No handler is passed, so nothing comes back from this call. The next
						// tick just reads DataCache again.
						mRouterManager.routerStatus(null);
						mHandler.sendEmptyMessageDelayed(GET_ROUTER_INITCONFIG,
								5000L);
					} else {
						// Gives up without any toast once the budget is spent.
						DataCache.getInstance().finishActivity(RouterReset.this);
					}
				} else {
					mLoadingView.end();
					Toast.makeText(RouterReset.this,
							R.string.router_reset_success, Toast.LENGTH_SHORT).show();
				}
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
		super.setContentView(R.layout.router_reset);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);

		title.setText(R.string.router_reset);

		mRouterManager = new RouterManager();

		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DataCache.getInstance().finishActivity(RouterReset.this);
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
	 * A null obj is treated as a failed request. A 200 reply then branches on needConnect, and any
	 * other status shows the router's error code.
	 */
	public void ResponseRestoreMethod(Message msg) {
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(RouterReset.this, R.string.router_reset_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}

		NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
		if (mResponse.getStatusCode() == 200) {
			if (!needConnect) {
				getConfigCount = 0;
				mHandler.sendEmptyMessageDelayed(GET_ROUTER_INITCONFIG,
						5000L);
				return;
			}

			// Reads the device name again here because it may have arrived after the dialog was
			// confirmed.
			if (DataCache.getInstance().getDeviceinfo() != null) {
				initWifiName = DataCache.getInstance().getDeviceinfo().getName();
			}

			// Without a name there is no network to join, so only the spinner stops and the
			// activity stays open.
			if (initWifiName == null) {
				mLoadingView.end();
				return;
			}

			WifiConnect mWifiConnect = new WifiConnect(this, mHandler);
			mWifiConnect.setMaxCount(5);
			mWifiConnect.setDefaultDelayTime(50000);
			// Records the open default networks, "<name>" and "<name>_5G" with empty passwords, as
			// the current Wi-Fi before joining one of them.
			DataCache.getInstance().UpdateCurrentWiFi(initWifiName, "", "1",
					initWifiName + "_5G", "", "1");
			if (wifiType.equals("_5G")) {
				mWifiConnect.Connect(initWifiName + "_5G", "",
						WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
			} else {
				mWifiConnect.Connect(initWifiName, "",
						WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
			}
		} else {
			mLoadingView.end();
			Constants.showErrowCode(this,mResponse.getError_code());
		}
	}

	public void wifiConnectSuccess(Message msg) {

		mLoadingView.end();
		// Both branches report that the reset succeeded, because the restore reply was already
		// 200. A failed connect only adds the Wi-Fi hint.
		if ((Boolean) msg.obj) {

			DataCache.getInstance().getmRouterStatus().setHas_config(true);
			
			Toast.makeText(RouterReset.this, R.string.router_reset_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					RouterReset.this,
					getString(R.string.router_reset_success)
							+ getString(R.string.tips_wifi_connect_fail),
					Toast.LENGTH_SHORT).show();
		}
		DataCache.getInstance().finishActivity(this);
	}

	public Dialog onHintDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_router_reset_confirm)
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
								// These fields are snapshotted before the request because the
								// reply handler reads them later, not at confirm time.
								wifiType = DataCache.getInstance().getWifiType();
								needConnect = !DataCache.getInstance().isRemote();
								if (needConnect) {
									if (DataCache.getInstance().getDeviceinfo() != null) {
										initWifiName = DataCache
												.getInstance()
												.getDeviceinfo()
												.getName();
									}
								} else {
									initWifiName = null;
								}

								int startResetResId = DataCache.getInstance().isRemote() ? R.string.start_reset_router
										: R.string.start_reset_router_needconnect;
								// If the request does not start, only a network-error toast is
								// shown and the loading view is never started.
								if (mRouterManager.restore(mHandler)) {
									mLoadingView.setText(startResetResId);
									mLoadingView.start();
								} else {
									Toast.makeText(RouterReset.this,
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
			// Back is ignored while the loading view is showing, so the user cannot leave halfway
			// through an operation.
			if (mLoadingView.isShow()) {
				return false;
			}
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Nulling the handler makes the null checks in case 33 and in the poll case drop late
		// messages.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
