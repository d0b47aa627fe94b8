/*
 * Shows the accounts bound to the current router, with the logged-in user's account first, and
 * lets the user unbind an account or start binding a new one. Requests go out through
 * RouterManager and UserManager with mHandler, and each reply comes back as a message whose what
 * picks a handler: 49 for the user list, 8 for unbind and 211 for the device list. After a
 * successful bind or unbind, the loading view is shown and a delayed UNBINDREFRESH message fetches
 * the list again. Rows decode cached portraits or queue downloads, and the download service
 * reports back through the same handler.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CircularImage;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.ListDevice;
import com.fenvilin.smart.entity.SkyAccountInfo;
import com.fenvilin.smart.http.message.GetListDeviceResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.SkyAccountInfoResponse;
import com.fenvilin.smart.router.RouterManager;
import com.fenvilin.smart.service.DownloadIconService;
import com.fenvilin.smart.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SkyAccount extends Activity {
	private RouterManager mRouterManager;
	private UserManager mUserManager;
	private TextView title;
	private ListView list;
	private ImageButton returnBtn;
	private SkyAccountAdapter mAdapter;
	private TextView tips;
	private Button bindRouterBtn;
	private Loading mLoading;
	/**
	 * Message code for the delayed list refetch; it differs from the reply codes 49, 8 and 211
	 * handled in handleMessage.
	 */
	private static final int UNBINDREFRESH = 1000;
	/**
	 * Delay in milliseconds before UNBINDREFRESH is handled, used both after an unbind and after a
	 * bind result.
	 */
	private static final int MESSAGE_DELAYTIME = 1500;
	private TextView routerName;
	/**
	 * Receives every network reply and download notice for this screen on the main thread, so each
	 * handler method may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			// onDestroy sets mHandler to null and nulls mAdapter and list, so messages still
			// queued at that point are dropped here instead of reaching released views.
			if(mHandler == null){
				return;
			}
			switch (msg.what) {
			case UNBINDREFRESH:
				// If the list request cannot be sent, no response will ever arrive. The loading
				// view started by LOADING_RETURN_MSG or by onActivityResult is therefore ended here.
				if (!mRouterManager.getListUser(mHandler)) {
					mLoading.end();
				}
				break;
			case 49:
				handlerListUserRes(msg);
				break;
			case 8:
				handleUNBindResponse(msg);
				break;
			case Loading.LOADING_RETURN_MSG:
				// show loading, then refresh the user list after a short delay
				LoadingStart();
				mHandler.sendEmptyMessageDelayed(UNBINDREFRESH,
						MESSAGE_DELAYTIME);
				break;
			case 211:
				handleListDeviceResponse(msg);
				break;
			case DownloadIconService.DOWNLOAD_ICON_MESSAGE:
				// A portrait file has been written; redrawing the rows makes getView find and
				// decode it.
				if(mAdapter!=null)mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sky_account);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mUserManager = new UserManager();
		mRouterManager = new RouterManager();
		title = ((TextView) findViewById(R.id.title));
		title.setText(R.string.home_accoute);
		routerName = (TextView) findViewById(R.id.router_name);
		// An empty cached router name leaves the layout's default text in place.
		if(!DataCache.getInstance().getmRouterStatus().getName().equals("")){
			routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
		}
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(SkyAccount.this);
			}
		});
		bindRouterBtn = (Button) findViewById(R.id.bind_btn);

		// Binding is offered only on a local connection; in remote mode the button is hidden.
		if (DataCache.getInstance().isRemote()) {
			bindRouterBtn.setVisibility(View.GONE);
		} else {
			bindRouterBtn.setVisibility(View.VISIBLE);
		}
		bindRouterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Bind is started for a result with request code 1, and onActivityResult reads its
				// "bind" extra; a user who is not logged in goes to Login instead, with no result
				// expected.
				if (DataCache.getInstance().isLogin()) {
					intent.setClass(SkyAccount.this, Bind.class);
					intent.putExtra("SkyAccount", true);
					startActivityForResult(intent, 1);
				} else {
					intent.setClass(SkyAccount.this, Login.class);
					startActivity(intent);
				}
			}
		});
		list = (ListView) findViewById(R.id.sky_account_list);
		mAdapter = new SkyAccountAdapter(this);
		list.setAdapter(mAdapter);
		tips = (TextView) findViewById(R.id.home_account_tips);
		// The first fetch shows no loading view and gives no toast if the request cannot be sent.
		mRouterManager.getListUser(mHandler);
	}

	/**
	 * Shows the loading view only when the request was actually sent, so a failed send never
	 * leaves it spinning.
	 */
	public void getListUser() {
		if (mRouterManager.getListUser(mHandler)) {
			LoadingStart();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}

	}

	private void LoadingStart() {
		mLoading.setLoadTxt(R.string.loading);
		mLoading.start();
	}

	public void handlerListUserRes(Message msg) {
		mLoading.end();
		// Emptying the adapter first means a failed or error reply leaves an empty list rather
		// than stale rows.
		mAdapter.clear();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		SkyAccountInfoResponse mSkyAccountInfoResponse = (SkyAccountInfoResponse) msg.obj;
		if (mSkyAccountInfoResponse.getStatusCode() == 200) {
			List<SkyAccountInfo> others=new ArrayList<SkyAccountInfo>();
			// A successful reply with no list is shown as the empty state: tips text visible, list
			// hidden.
			if (mSkyAccountInfoResponse.getList() == null) {
				tips.setText(R.string.home_account_list_free);
				tips.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				mAdapter.clear();
				return;
			}
			// the current user's account goes first, the others after it
			for (SkyAccountInfo info : mSkyAccountInfoResponse.getList()) {
				// Example: a reply [B, A, (null account), C] where A is the current user fills the
				// adapter as A, B, C; entries with a null account are dropped.
				if(DataCache.getInstance().getUserInfo().getAccount().equals(info.getAccount())){
					mAdapter.add(info);
				}else if(info.getAccount()==null){
					//do nothing
				}else {
					others.add(info);
				}
			}
			for (int i=0;i<others.size();i++) {
				mAdapter.add(others.get(i));
			}
		} else if (mSkyAccountInfoResponse.getError_code() != null && mSkyAccountInfoResponse.getError_code().equals("31059")) {
			tips.setText(R.string.home_account_list_free);
			tips.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			mAdapter.clear();
		}else {
			Constants.showErrowCode(this,mSkyAccountInfoResponse.getError_code());
		}
	}

	/**
	 * Copies the MAC and name of each device marked is_relate "1" into both the cached user info
	 * and router status; if several are marked, the last one in the list wins.
	 */
	private void handleListDeviceResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		GetListDeviceResponse mGetListDeviceResponse = (GetListDeviceResponse) msg.obj;
		if (mGetListDeviceResponse.getStatusCode() == 200) {
			if (mGetListDeviceResponse.getList() != null) {
				for (ListDevice mListDevice : mGetListDeviceResponse.getList()) {
					if ("1".equals(mListDevice.getIs_relate())) {
						DataCache.getInstance().getUserInfo().setRouter_mac(mListDevice.getMac());
						DataCache.getInstance().getUserInfo().setRoute_name(mListDevice.getDevice_name());
						DataCache.getInstance().getmRouterStatus().setMac(mListDevice.getMac());
						DataCache.getInstance().getmRouterStatus().setName(mListDevice.getDevice_name());
					}
				}
			}

		} else {
			Constants.showErrowCode(this,mGetListDeviceResponse.getError_code());
		}
	}

	/**
	 * On success with userType 1, the list is replaced by the tips text and the device list is
	 * fetched again. Otherwise the success text shows, then LOADING_RETURN_MSG fires after
	 * LOADING_RETURN_TIME (1000 ms) and queues UNBINDREFRESH 1500 ms later. The list is
	 * refetched about 2.5 s after the unbind.
	 */
	private void handleUNBindResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse mNoBodyResponse = (NoBodyResponse) msg.obj;
		if (mNoBodyResponse.getStatusCode() == 200) {
			// An unbinding user who is not bound gets the tips text and an empty list, and the
			// device list is fetched so that its reply (211) updates the cached router.
			if (DataCache.getInstance().userType() == Constants.NO_BIND_USER) {
				tips.setText(R.string.home_account_tips);
				tips.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				mAdapter.clear();
				mUserManager.getListDevice(mHandler);
			}else {
				mLoading.startSet(R.string.loading_txt_unbind_success);
				mHandler.sendEmptyMessageDelayed(Loading.LOADING_RETURN_MSG, Loading.LOADING_RETURN_TIME);
			}
		}else {
			Constants.showErrowCode(this,mNoBodyResponse.getError_code());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading only hides the loading view; super is not called, so the activity
			// stays open.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			DataCache.getInstance().finishActivity(this);
			// Drops any pending refetch so it does not fire after the activity is finished.
			mHandler.removeMessages(UNBINDREFRESH);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Built with resource id 0 because getView inflates its own row layout and never relies on the
	 * default one.
	 */
	private class SkyAccountAdapter extends ArrayAdapter<SkyAccountInfo> {
		private Context mContext;

		public SkyAccountAdapter(Context context) {
			super(context, 0);
			mContext = context;

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final SkyAccountInfo item = getItem(position);
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());
				convertView = inflater.inflate(R.layout.sky_account_list_item, parent, false);
				holder.account = (TextView) convertView.findViewById(R.id.account);
				holder.unBindBtn = (ImageButton) convertView.findViewById(R.id.sky_account_unbind);
				holder.myImg=(ImageView) convertView.findViewById(R.id.my_img);
				holder.userIcon = (CircularImage) convertView.findViewById(R.id.user_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				// The marker image appears only on the current user's own row.
				if(DataCache.getInstance().getUserInfo().getAccount().equals(item.getAccount())){
					holder.myImg.setVisibility(View.VISIBLE);
				}else{
					holder.myImg.setVisibility(View.GONE);
				}
				holder.account.setText(item.getAccount());
				
				// use the cached portrait if present, otherwise show the default and download it
				File file = new File(DataCache.getInstance()
						.portraitPath(item.getAccount()));
				if (file.exists()) {
					Bitmap donwloadBitmap = BitmapFactory
							.decodeFile(DataCache.getInstance()
									.portraitPath(item.getAccount()));
					// A file that exists but cannot be decoded is treated like a missing one:
					// default icon plus a fresh download.
					if (donwloadBitmap != null) {
						holder.userIcon.setImageBitmap(donwloadBitmap);
					} else {
						holder.userIcon
								.setImageResource(R.mipmap.user_icon_default);
						// The service's handler is set before submitting so that the completion
						// message reaches this screen and triggers notifyDataSetChanged.
						DownloadIconService.getInstance().setmHandler(mHandler);
						DownloadIconService.getInstance().submitPortraitTask(
								item.getAccount(), item.getPortraitId());
					}
				} else {
					holder.userIcon.setImageResource(R.mipmap.user_icon_default);
					DownloadIconService.getInstance().setmHandler(mHandler);
					DownloadIconService.getInstance().submitPortraitTask(
							item.getAccount(), item.getPortraitId());
				}
				// The listener is set on every bind because a recycled row may now show a
				// different account.
				holder.unBindBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onCreateUNBindDialog(item.getAccount()).show();

					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView account;
			CircularImage userIcon;
			ImageButton unBindBtn;
			ImageView myImg;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying bind=true refreshes the list; the request code is not checked.
		// The list is made visible and refetched after MESSAGE_DELAYTIME behind the loading view.
		if (data != null && data.getBooleanExtra("bind", false)) {
			list.setVisibility(View.VISIBLE);
			tips.setVisibility(View.GONE);
			LoadingStart();
			mHandler.sendEmptyMessageDelayed(UNBINDREFRESH, MESSAGE_DELAYTIME);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirm sends the unbind request and shows the loading view only if it was sent; the reply
	 * arrives as message 8 and is handled by handleUNBindResponse. Cancel just dismisses.
	 */
	public Dialog onCreateUNBindDialog(final String account) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_unbind_acount)
				.setMessage(R.string.tips_unbind_confirm)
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
								if (mUserManager.unbind(mHandler,
										account)) {
									mLoading.setLoadTxt(R.string.loading_txt_unbind);
									mLoading.start();

								} else {
									Toast.makeText(SkyAccount.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						});
		return builder.create();

	}

	@Override
	protected void onDestroy() {
		mAdapter = null;
		list = null;
		// Gives the download service a fresh Handler so that later downloads no longer post to
		// this activity's handler.
		DownloadIconService.getInstance().setmHandler(new Handler());
		mHandler=null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
