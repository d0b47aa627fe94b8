/*
 * Lets the user put the router to sleep or wake it, and picks which action to offer from the
 * cached router status when the screen opens. A confirm dialog sends the request through
 * RouterManager, which reports back through mHandler. The two result methods then update the
 * shared DataCache status. After that they either finish after a 5000 ms pause or, for a remote
 * wake, poll the router status until it no longer reads as asleep. A loading view is started with
 * each accepted request and ended when the flow finishes or fails.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.RouterOperateLoading;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

@SuppressLint("HandlerLeak")
public class RouterSleepOrWake extends Activity {
	/**
	 * Message code, not a delay, that triggers one status query during the remote-wake polling
	 * loop.
	 */
	private final static int GET_ROUTER_SLEEP_STATUS = 1001;
	/**
	 * Message code for the finishing step; the actual 5000 ms wait is given when the message is
	 * sent, not by this value.
	 */
	private final static int OPERATE_DELAY = 1000;
	private TextView title;
	private ImageButton returnBtn;
	private ImageView routerSleepImg;
	/**
	 * Set by the action button before the dialog is shown; it chooses the dialog wording and the
	 * success toast, while the confirm handler itself decides from the cached status.
	 */
	private boolean isSleep;
	private Button routerSleep;
	private RouterManager mRouterManager;
	private LinearLayout SleepTips, wakeTips;
	/**
	 * Counts status polls after a remote wake; reset to 0 each time a remote wake reply succeeds.
	 */
	private int ROUTER_WAKE_COUNT = 0;
	private RouterOperateLoading mLoadingView;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy nulls this field, so messages still queued after the activity is gone are
			// dropped here.
			if (mHandler == null)
				return;
			switch (msg.what) {
			case 58:
				HandlerRouterSleepRes(msg);
				break;
			case 60:
				HandlerRouterWakeRes(msg);
				break;
			// Runs 5000 ms after a successful sleep or local wake, giving the router time before
			// the screen closes with the success toast.
			case OPERATE_DELAY:
				mLoadingView.end();
				int txtId = isSleep ? R.string.router_sleep_success : R.string.router_wake_success;
				Toast.makeText(RouterSleepOrWake.this, txtId, Toast.LENGTH_SHORT).show();
				DataCache.getInstance().finishActivity(RouterSleepOrWake.this);
				break;
			case GET_ROUTER_SLEEP_STATUS:
				// A false return means the query was not sent, so polling stops and the loading
				// view is closed.
				if (!mRouterManager.routerStatus(mHandler)) {
					mLoadingView.end();
					Toast.makeText(RouterSleepOrWake.this, R.string.error_network_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 64:
				// Decides from the cached sleep flag, not from the message contents.
				if (!DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
					mLoadingView.end();
					Toast.makeText(RouterSleepOrWake.this, R.string.router_wake_success, Toast.LENGTH_SHORT)
							.show();
					DataCache.getInstance().finishActivity(RouterSleepOrWake.this);
					mHandler.removeMessages(GET_ROUTER_SLEEP_STATUS);
				} else {
					// 唤醒成功路由器状态还是休眠时
					ROUTER_WAKE_COUNT++;
					// With polls 5000 ms apart, counts 1 to 6 each schedule another poll; the
					// seventh still-asleep reply, about 30 s after the first retry, ends the wait.
					if (ROUTER_WAKE_COUNT <= 6) {
						mHandler.sendEmptyMessageDelayed(GET_ROUTER_SLEEP_STATUS, 5000);
					} else {
						// 最多等待30秒后假成功
						mLoadingView.end();
						mHandler.removeMessages(GET_ROUTER_SLEEP_STATUS);
						Toast.makeText(RouterSleepOrWake.this, R.string.router_wake_success, Toast.LENGTH_SHORT)
								.show();
						DataCache.getInstance().finishActivity(RouterSleepOrWake.this);
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_sleep_or_wake);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterSleepOrWake.this);
			}
		});
		routerSleepImg = (ImageView) findViewById(R.id.router_sleep_img);
		routerSleep = (Button) findViewById(R.id.router_operate_btn);
		SleepTips = (LinearLayout) findViewById(R.id.sleep_layout);
		wakeTips = (LinearLayout) findViewById(R.id.wake_layout);
		// The title, image, tips and button action are fixed here from the sleep flag cached at
		// creation; later cache changes do not rebuild them.
		if (!DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
			title.setText(R.string.router_sleep);
			routerSleep.setText(R.string.router_sleep);
			routerSleepImg.setImageResource(R.mipmap.router_sleep_img);
			SleepTips.setVisibility(View.VISIBLE);
			wakeTips.setVisibility(View.GONE);
			routerSleep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSleep = true;
					onHintDialog().show();
				}
			});
		} else {
			title.setText(R.string.router_wake);
			routerSleep.setText(R.string.router_wake);
			routerSleepImg.setImageResource(R.mipmap.router_wake_img);
			SleepTips.setVisibility(View.GONE);
			wakeTips.setVisibility(View.VISIBLE);
			routerSleep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSleep = false;
					onHintDialog().show();
				}
			});
		}
	}

	/**
	 * Builds a new dialog on each call. On confirm it re-reads the cached sleep flag to pick sleep
	 * or wake, starts the loading view only if RouterManager accepted the request, and shows a
	 * network error otherwise.
	 */
	public Dialog onHintDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_warm_prompt)
				.setMessage(isSleep ? R.string.tips_router_sleep_confirm : R.string.tips_router_wake_confirm)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
							if (mRouterManager.routerSleep(mHandler)) {
								mLoadingView.setText(R.string.start_sleep_router);
								mLoadingView.start();
							} else {
								Toast.makeText(RouterSleepOrWake.this, R.string.error_network_error, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							if (mRouterManager.routerWake(mHandler)) {
								mLoadingView.setText(R.string.start_wake_router);
								mLoadingView.start();
							} else {
								Toast.makeText(RouterSleepOrWake.this, R.string.error_network_error, Toast.LENGTH_SHORT)
										.show();
							}
						}
						dialog.dismiss();
					}
				});

		return builder.create();
	}

	/**
	 * A null obj is treated as a failed request. On status 200 the cache is marked asleep with
	 * zero connected terminals before the delayed finish, so other readers of DataCache see the
	 * new state; any other status shows the returned error code.
	 */
	private void HandlerRouterSleepRes(Message msg) {
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(this, R.string.router_sleep_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			DataCache.getInstance().getmRouterStatus().setRoutersleep(true);
			DataCache.getInstance().getmRouterStatus().setConnect_terminal("0");
			mHandler.sendEmptyMessageDelayed(OPERATE_DELAY, 5000);
		} else {
			mLoadingView.end();
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	/**
	 * On status 200 a remote wake resets the counter and starts polling, and completes only when a
	 * status reply shows the router awake or the retries run out; a local wake marks the cache
	 * awake and finishes after 5000 ms.
	 */
	private void HandlerRouterWakeRes(Message msg) {
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(this, R.string.router_wake_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			if (DataCache.getInstance().isRemote()) {
				// 远程唤醒
				ROUTER_WAKE_COUNT = 0;
				if (!mRouterManager.routerStatus(mHandler)) {
					mLoadingView.end();
					Toast.makeText(RouterSleepOrWake.this, R.string.error_network_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				mHandler.sendEmptyMessageDelayed(OPERATE_DELAY, 5000);
				DataCache.getInstance().getmRouterStatus().setRoutersleep(false);
			}
		} else {
			mLoadingView.end();
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the loading view shows, so the user cannot leave before the
		// request's result arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoadingView.isShow()) {
				return false;
			}
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler makes handleMessage ignore any delayed finish or poll message still
		// queued.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
