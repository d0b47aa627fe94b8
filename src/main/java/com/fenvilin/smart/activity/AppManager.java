/*
 * Shows the router's apps in two swipeable lists, one of apps whose isUninstall value is "0" and
 * one of all other apps, both rebuilt from the app map held by DataCache. Every RouterManager
 * request passes mHandler, and each reply comes back to it on the main thread and is dispatched by
 * msg.what. A list load queries the router first and, when that succeeds, the cloud, and the lists
 * are refreshed after the last reply; a Timer repeats the router query every 12 s unless DataCache
 * reports remote mode. An install tap stores the app, requests a download, opens the progress
 * panel and polls progress with delayed self-posted messages until setup reports completion or is
 * cancelled. onDestroy nulls mHandler, and the handler and queryTaskProgress check for that before
 * acting.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.AppInfo;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.AppControlResponse;
import com.fenvilin.smart.http.message.AppDownloadResponse;
import com.fenvilin.smart.http.message.AppInfoResponse;
import com.fenvilin.smart.http.message.AppSetupProgressResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;
import com.fenvilin.smart.service.DownloadIconService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class AppManager extends Activity {

	/**
	 * Shared by both pages; its text and visibility are reset whenever the page changes or the
	 * lists are rebuilt, always for the page currently shown.
	 */
	private TextView appIsNull;
	private ListView mInstallList;
	private ListView mUninstallList;

	/**
	 * Started only when a request was accepted and ended by the reply handlers, or by the back
	 * key.
	 */
	private Loading mLoading;
	private RouterManager mRouterManager;
	private TextView title;
	private RadioButton installBox, uninstallBox;
	/**
	 * Both are refilled together by refreshAPPInfo and redrawn when an icon download finishes.
	 */
	private AppListAdapter mInstallAdapter, mUninstallAdapter;
	/**
	 * Page index 0 is the installed list and index 1 the other list; onPageSelected,
	 * refreshAPPInfo and the radio buttons all rely on this order.
	 */
	private List<View> listViews = new ArrayList<View>();
	private ViewPager viewPager;
	private ViewPageAdapter pagerAdapter;
	private ImageButton returnBtn;

	private AnimationController aController; 	//动画
	/**
	 * Download and install progress panel; refreshSetupProgress treats it being hidden as a sign
	 * that no setup is being followed any more.
	 */
	private View appSetupView;
	private Button appSetupCancel;
	private TextView appSetupProgress;

	private String mPkgpath; 	//下载包的路径地址
	private Context mContext;
	/**
	 * Taken from the last app whose install button was tapped; progress polling, cancel and the
	 * panel text all use them, so only one setup is followed at a time.
	 */
	private String appName, appId, appVersion;

	/**
	 * what code of the self-posted poll message; cancelQueryTaskProgress removes pending polls by
	 * this value.
	 */
	private static final int QUERY_TASK_PROGRESS = 5000;

	/**
	 * timer and task are set and cleared together, so cancelTask checks only timer before touching
	 * both.
	 */
	private Timer timer;
	private TimerTask task;
	private boolean isUninstall; //判断是否是安装卸载的app


	/**
	 * Receives every router reply on the main thread; it is set to null in onDestroy so that
	 * replies arriving later are dropped.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mHandler == null){
				return;
			}

			switch (msg.what) {
				case 55:		//获取应用信息
					handleAppInfoResponse(msg);
					break;
				case 57:		//应用控制
					handleAppControlResponse(msg);
					break;
				case 94:		//应用下载
					handleAppDownloadResponse(msg);
					break;
				case 88:		//应用安装进度
					refreshSetupProgress(msg);
					break;
				case 90:		//取消应用安装
					HandlerCancelAppSetup(msg);
					break;
				case 92:		//从fcloud获取应用信息
					handleAppInfoFromCloudResponse(msg);
					break;
				case 86:		//应用安装
					handleAppSetupResponse(msg);
					break;
				// Poll tick: asks for the stored app's progress, and that reply lands in
				// refreshSetupProgress, which decides whether to post the next tick; with no appId
				// nothing is sent and the chain stops.
				case QUERY_TASK_PROGRESS:
					if (appId != null) {
						mRouterManager.queryAppSetupProgress(mHandler, appId, appVersion);
					}
					break;
				// Posted by the icon service after an icon is fetched, so getView can run again
				// and pick the now-cached bitmap.
				case DownloadIconService.DOWNLOAD_ICON_MESSAGE:
					mInstallAdapter.notifyDataSetChanged();
					mUninstallAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}

	};


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.app_manager);

		mContext = this;

		// Registers this activity so that DataCache.finishActivity can close it from the return
		// button or the back key.
		DataCache.getInstance().addActivity(this);

		title = (TextView)super.findViewById(R.id.title);
		title.setText(R.string.app_manager);
		appIsNull = (TextView) super.findViewById(R.id.app_list_null);


		appSetupView = super.findViewById((R.id.app_setup_progress_layout));
		appSetupProgress = (TextView) super.findViewById((R.id.progress));
		appSetupCancel = (Button) super.findViewById(R.id.load_cancel);
		aController = new AnimationController(this);

		returnBtn = (ImageButton)super.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timer is stopped first so no further background queries are sent, and the
				// cached app list is cleared so the next opening starts empty.
				cancelTask();
				DataCache.getInstance().finishActivity(AppManager.this);
				DataCache.getInstance().clearAppList();
			}
		});
		mLoading = new Loading(this,R.id.loading);
		mRouterManager = new RouterManager();
		installBox = (RadioButton)super.findViewById(R.id.running_box);
		uninstallBox = (RadioButton)super.findViewById(R.id.all_box);
		installBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		uninstallBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());


		// Must come before getAppInfo, because the reply handlers call refreshAPPInfo, which needs
		// the adapters and the pager.
		initContent();
		getAppInfo(R.string.loading);

		startTask();

		//取消安装
		appSetupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRouterManager.cancelAppSetup(mHandler, appId, appVersion);
				closeDownLayout(appSetupView);
				cancelQueryTaskProgress();
				Toast.makeText(AppManager.this, R.string.app_install_cancel, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Shows the loading overlay with the given text only when RouterManager accepted the request;
	 * callers choose the text, for example a success message after an install.
	 */
	private void getAppInfo(int resId) {
		if(mRouterManager.getAppInfo(mHandler)){
			mLoading.start(resId);
		}else {
			Toast.makeText(AppManager.this,R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开始管理任务
	 */
	private void startTask() {
		// Stops any previous timer first, so calling this again from onActivityResult never leaves
		// two timers running; new Timer and task objects are made because cancelled ones cannot be
		// scheduled again.
		cancelTask();
		timer = new Timer();
		task = new refreshTask();
		// Because the first run is also delayed by 12000 ms, the query made in onCreate is not
		// followed at once by a timer query.
		timer.schedule(task, 12000, 12000); // 12s后开启task并每12秒执行一次
	}

	/**
	 * 取消管理任务
	 */
	private void cancelTask() {
		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	/**
	 * 管理界面更新
	 */
	private class refreshTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread and only sends the request; the reply still reaches
			// mHandler and is handled on the main thread.
			if(!DataCache.getInstance().isRemote()){
				mRouterManager.getAppInfo(mHandler);
			}
		}
	}

	/**
	 * 初始化listview内容
	 */
	@SuppressWarnings("deprecation")
	public void initContent() {

		// Both lists are built in code, fill their page and are handed to ViewPageAdapter in the
		// order they are added to listViews.
		mInstallList = new ListView(this);
		mInstallList.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
		mInstallList.setDivider(this.getResources().getDrawable(R.mipmap.divider));
		mInstallAdapter = new AppListAdapter(this, true);
		mInstallList.setAdapter(mInstallAdapter);

		mUninstallList = new ListView(this);
		mUninstallList.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
		mUninstallList.setDivider(this.getResources().getDrawable(R.mipmap.divider));
		mUninstallAdapter =  new AppListAdapter(this, false);
		mUninstallList.setAdapter(mUninstallAdapter);

		listViews.add(mInstallList);
		listViews.add(mUninstallList);

		viewPager = (ViewPager)super.findViewById(R.id.viewpager);
		pagerAdapter = new ViewPageAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		// Keeps the radio buttons in step with swiping; checking a box triggers
		// OnCheckedChangeImpl, which unchecks the other box and recolours both.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					installBox.setChecked(true);

					appIsNull.setText(R.string.app_install_list_null);
					if (mInstallAdapter.getCount() == 0) {
						appIsNull.setVisibility(View.VISIBLE);
					} else {
						appIsNull.setVisibility(View.GONE);
					}

				}else{
					uninstallBox.setChecked(true);
					appIsNull.setText(R.string.app_uninstall_list_null);
					if(mUninstallAdapter.getCount() == 0){
						appIsNull.setVisibility(View.VISIBLE);
					}else {
						appIsNull.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 获取本地应用信息
	 * @param msg
	 */
	private void handleAppInfoResponse(Message msg) {
		// A null reply means the request failed; loading still ends and the lists are rebuilt from
		// whatever DataCache already holds.
		if(msg.obj == null){
			mLoading.end();
			refreshAPPInfo();
			return;
		}
		AppInfoResponse response = (AppInfoResponse)msg.obj;
		// On success the overlay stays up and the cloud query follows, so the lists are rebuilt
		// only after that second reply.
		if(response.getStatusCode() == 200){
			//获取从fcloud获取应用信息
			mRouterManager.getAppInfoFromFcloud(mHandler);
		}else {
			mLoading.end();
			refreshAPPInfo();
			// Error codes are shown only in remote mode; otherwise a failure just leaves the
			// cached lists on screen.
			if(DataCache.getInstance().isRemote()){
				Constants.showErrowCode(AppManager.this, response.getError_code());
			}
		}

	}

	/**
	 * 从cloud获取应用信息
	 * @param msg
	 */
	private void handleAppInfoFromCloudResponse(Message msg) {
		// Loading ends and the lists are rebuilt before the reply is checked, so even a null or
		// failed reply leaves the cached data shown.
		mLoading.end();
		refreshAPPInfo();
		if(msg.obj == null){
			return;
		}
		AppInfoResponse response = (AppInfoResponse)msg.obj;
		if(response.getStatusCode() != 200){
			if(DataCache.getInstance().isRemote()){
				Constants.showErrowCode(this, response.getError_code());
			}
		}

	}

	/**
	 * 刷新安装列表和已安装列表
	 */
	public void refreshAPPInfo() {
		// Rebuilds both adapters from the cached map: an entry whose isUninstall is exactly "0"
		// goes to the installed list and any other value, null included, to the other; for values
		// "0", "1" and null that gives one installed row and two others, in the map's iteration
		// order.
		Map<String,AppInfo> appList = DataCache.getInstance().getAppList();
		mInstallAdapter.clear();
		mUninstallAdapter.clear();
		for(AppInfo info : appList.values()){
			if("0".equals(info.getIsUninstall())){
				mInstallAdapter.add(info);
			}else {
				mUninstallAdapter.add(info);
			}
		}

		// Only the page on screen updates the empty-list label; the pager holds just pages 0 and
		// 1.
		if(viewPager.getCurrentItem() == 0) {
			appIsNull.setText(R.string.app_install_list_null);
			if (mInstallAdapter.getCount() == 0) {
				appIsNull.setVisibility(View.VISIBLE);
			} else {
				appIsNull.setVisibility(View.GONE);
			}
		}else if(viewPager.getCurrentItem() == 1){
			appIsNull.setText(R.string.app_uninstall_list_null);
			if(mUninstallAdapter.getCount() == 0){
				appIsNull.setVisibility(View.VISIBLE);
			}else {
				appIsNull.setVisibility(View.GONE);
			}
		}

	}


	/**
	 * 应用控制处理，应答
	 * @param msg
	 */
	private void handleAppControlResponse(Message msg) {
		// The lists are rebuilt for every non-null reply, after a start or stop succeeds or fails;
		// a null reply returns before that.
		mLoading.end();
		if(msg.obj == null){
			Toast.makeText(AppManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		AppControlResponse response = (AppControlResponse)msg.obj;
		if(response.getStatusCode() == 200){
			mLoading.startSetDefault();
		}else {
			Constants.showErrowCode(this, response.getError_code());
		}
		refreshAPPInfo();
	}


	/**
	 * 开始安装应用
	 * @param msg
	 */
	private void handleAppSetupResponse(Message msg) {
		// Reply to the appSetup request sent once the download reached 100%; polling was stopped
		// when that request went out, so success restarts it to follow the install phase.
		if (msg.obj == null) {
			closeDownLayout(appSetupView);
			Toast.makeText(AppManager.this,R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse)msg.obj;
		if (response.getStatusCode() == 200) {
			queryTaskProgress();
		} else {
			closeDownLayout(appSetupView);
			Constants.showErrowCode(AppManager.this, response.getError_code());
		}
	}

	/**
	 * 下载处理：应答处理
	 * @param msg
	 */
	private void handleAppDownloadResponse(Message msg) {
		mLoading.end();
		if(msg.obj == null){
			Toast.makeText(AppManager.this,R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		AppDownloadResponse response = (AppDownloadResponse)msg.obj;
		// Marks that a download took place, so the next switch to the installed tab queries the
		// router again.
		if(response.getStatusCode() == 200){

			isUninstall = true;

			mPkgpath = response.getPkgpath();
			// A missing or empty package path stops here, before the panel opens or polling
			// starts.
			if (mPkgpath == null || mPkgpath.equals("")) {
				Toast.makeText(AppManager.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
				return;
			}

			// The first poll is posted 2000 ms later; the panel opens showing 0%.
			queryTaskProgress();
			openUpLayout(appSetupView);

		}else {
			Constants.showErrowCode(AppManager.this, response.getError_code());
		}
	}

	/**
	 * 刷新应用安装进度
	 * @param msg
	 */
	public void refreshSetupProgress(Message msg) {
		// Loading ends even when the reply is then ignored.
		mLoading.end();
		// A reply that arrives after the panel was closed belongs to a finished or cancelled setup.
		if (appSetupView.getVisibility() != View.VISIBLE) {
			return;
		}
		if(msg.obj == null){
			closeDownLayout(appSetupView);
			Toast.makeText(AppManager.this,R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		AppSetupProgressResponse response = (AppSetupProgressResponse)msg.obj;
		// Trace by values: progress "0" and percent "0" only polls again; "0" and "45" shows
		// "45%", misses the completion check below and polls again; "0" and "100" requests setup;
		// "1" and "100" closes the panel, stops polling and reloads the lists with the success
		// text.
		if(response.getStatusCode() == 200){
			if(response.getProgress().equals("0")){
				if ("0".equals(response.getPercent())){
					queryTaskProgress();
					return;
				}
				appSetupProgress.setText(appName + mContext.getString(R.string.apk_downloading) + ":" + response.getPercent() + "%");
				if(response.getPercent().equals("100")){ //下载完成进行安装
					// Once setup is accepted the text switches to installing, cancel is hidden and
					// polling stops until the setup reply restarts it.
					if (!mRouterManager.appSetup(mHandler, mPkgpath)) {
						Toast.makeText(AppManager.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
					} else {
						appSetupProgress.setText(appName + getString(R.string.apk_install));
						appSetupCancel.setVisibility(View.GONE);
						cancelQueryTaskProgress();
					}
					return;
				}
			}
			if (response.getPercent().equals("100") && response.getProgress().equals("1")) {
				closeDownLayout(appSetupView);
				cancelQueryTaskProgress();
				getAppInfo(R.string.apk_install_success);
			} else {
				queryTaskProgress();
			}
		}else {
			closeDownLayout(appSetupView);
			Constants.showErrowCode(AppManager.this, response.getError_code());
		}
	}

	/**
	 * Posts one poll message 2000 ms later; each progress reply posts at most one more, so polling
	 * runs as a chain of single messages rather than on a fixed timer.
	 */
	public void queryTaskProgress() {
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		if (mHandler == null) {
			return;
		}
		this.mHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Removes every pending poll message with this what code; a query already sent still gets its
	 * reply.
	 */
	public void cancelQueryTaskProgress() {
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		mHandler.removeMessages(msg.what);
	}



	/**
	 *  取消应用安装
	 * @param msg
	 */
	private void HandlerCancelAppSetup(Message msg) {
		// A null reply is dropped without a message; otherwise any error code is shown and the
		// lists are rebuilt in both cases.
		mLoading.end();
		if(msg.obj == null){
			return;
		}

		NoBodyResponse response = (NoBodyResponse)msg.obj;
		if(response.getStatusCode() != 200){
			Constants.showErrowCode(AppManager.this, response.getError_code());
		}
		refreshAPPInfo();
	}


	/**
	 * 打开正在下载上拉动画
	 */
	public void openUpLayout(View view) {
		// Any running animation is cleared first; the text is reset to 0% and cancel is shown
		// again, because the install step hides it.
		view.clearAnimation();
		aController.setPush_up_in();//开启动画效果
		view.startAnimation(aController.getPush_up_in());
		appSetupProgress.setText(appName +  mContext.getString(R.string.apk_downloading) + ":0%");
		appSetupCancel.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);

	}

	/**
	 * 通过下载下拉动画关闭
	 */
	public void closeDownLayout(View view) {
		// The view is set to GONE right after the animation starts, and GONE is the state
		// refreshSetupProgress checks to ignore late progress replies.
		view.clearAnimation();
		aController.setPush_down_out();//开启动画效果
		view.startAnimation(aController.getPush_down_out());
		view.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The icon service gets a fresh Handler so it no longer posts to this activity, and
		// mHandler is nulled so queued and late messages are dropped.
		cancelTask();
		DownloadIconService.getInstance().setmHandler(new Handler());
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Detail screens are opened with startActivityForResult after the timer was stopped, so on
		// return, whatever the result, the lists are reloaded and the timer restarted.
		getAppInfo(R.string.loading);
		startTask();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One adapter class serves both lists: isInstall selects the row layout and bindings, and each
	 * row is inflated fresh rather than reusing convertView.
	 */
	private class AppListAdapter extends ArrayAdapter<AppInfo>{

		private Context context;
		private boolean isInstall;
		public AppListAdapter(Context context,boolean isInstall) {
			// Resource id 0 is passed because getView inflates its own layouts.
			super(context,0);
			this.context = context;
			this.isInstall = isInstall;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AppInfo item = getItem(position);
			if(isInstall){
				convertView = LayoutInflater.from(context).inflate(R.layout.app_manager_list_item, parent, false);
				ViewGroup wan_layout = (ViewGroup) convertView.findViewById(R.id.wan_layout);
				ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
				TextView isNew = (TextView) convertView.findViewById(R.id.app_new);
				TextView txtName = (TextView) convertView.findViewById(R.id.app_name);
				TextView CPU = (TextView) convertView.findViewById(R.id.app_cpu);
				TextView memory = (TextView) convertView.findViewById(R.id.app_memory);
				TextView uSpeed = (TextView) convertView.findViewById(R.id.u_speed);
				TextView dSpeed = (TextView) convertView.findViewById(R.id.d_speed);
				ImageButton strartOrstop = (ImageButton) convertView.findViewById(R.id.app_stop_or_start);
				if (item != null) {
					// A user package gets the user icon, three known app ids get built-in icons,
					// and any other id keeps the layout's default image.
					if ("1".equals(item.getIs_user_ipk())) {
						icon.setImageResource(R.mipmap.app_user_icon);
					} else {
						if ("RouterSkyHome".equals(item.getApp_id())) {
							icon.setImageResource(R.mipmap.app_sky_cloud_icon);
						} else if ("minidlna".equals(item.getApp_id())) {
							icon.setImageResource(R.mipmap.app_minidlna_icon);
						} else if ("samba36-server".equals(item.getApp_id())) {
							icon.setImageResource(R.mipmap.app_samba36_icon);
						}
					}

					//新app标签
					if (item.getIsNew() != null && !item.getIsNew().equals("") && item.getIsNew().equals("1")) {
						isNew.setVisibility(View.VISIBLE);
					} else {
						isNew.setVisibility(View.GONE);
					}

					// INVISIBLE keeps the space of the hidden WAN block, unlike GONE.
					if (item.getHas_wan() != null && item.getHas_wan().equals("0")) {
						wan_layout.setVisibility(View.INVISIBLE);
					} else {
						wan_layout.setVisibility(View.VISIBLE);
					}
					if (item.getName() != null) {
						txtName.setText(item.getName());
					}

					// A running app shows a grey stop icon when can_stop is "0"; CPU and memory
					// are parsed with Double.valueOf, so "12" is shown as "12.0%" and a
					// non-numeric value throws NumberFormatException.
					if (item.getRunning().equals("1")) {
						if(item.getCan_stop().equals("0")){
							strartOrstop.setImageResource(R.mipmap.app_stop_gray);
						}else{
							strartOrstop.setImageResource(R.mipmap.app_stop);
						}
						if (item.getCpu() != null) {
							if(Double.valueOf(item.getCpu()).equals("0.0")){
								CPU.setText("0.0%");
							}else{
								CPU.setText(Double.valueOf(item.getCpu()) + "%");
							}

						}
						if (item.getMemory() != null) {
							if(Double.valueOf(item.getMemory()).equals("0.0")){
								memory.setText("0.0%");
							}else{
								memory.setText(Double.valueOf(item.getMemory()) + "%");
							}

						}
						uSpeed.setText(Util.KBTranform(item.getUpload_speed()));
						dSpeed.setText(Util.KBTranform(item.getDownload_speed()));
					}else {
						strartOrstop.setImageResource(R.mipmap.app_start);
						CPU.setText("0.0%");
						memory.setText("0.0%");
						uSpeed.setText("0KB/s");
						dSpeed.setText("0KB/s");
					}

					strartOrstop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only apps with can_stop "1" react; stop or start is chosen from the
							// running state captured when the row was bound, and the overlay
							// appears only if the request was accepted.
							if("1".equals(item.getCan_stop())){
								boolean flag = false;
								if ("1".equals(item.getRunning())) { //启动程序正在运行，执行stop动作
									flag = mRouterManager.appControl(mHandler, item.getApp_id(), null, null, "stop");
									mLoading.setLoadTxt(R.string.loading_txt_stop);
								}else { //停止态，执行start动作
									flag = mRouterManager.appControl(mHandler, item.getApp_id(), null, null, "start");
									mLoading.setLoadTxt(R.string.loading_txt_start);
								}
								if (flag) {
									mLoading.start();
								} else {
									Toast.makeText(AppManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(AppManager.this, R.string.loading_can_not_stop, Toast.LENGTH_SHORT).show();
							}
						}
					});
					// The timer stays stopped while a detail screen is open; the APP_ID_THUNDER
					// app opens its own detail screen and every other app the general one.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelTask();
							Intent intent = new Intent(AppManager.this, Constants.APP_ID_THUNDER.equals(item.getApp_id())
									? AppXunLeiManagerDetial.class : AppManagerDetial.class);
							intent.putExtra("app_id", item.getApp_id());
							startActivityForResult(intent, 0);
						}
					});
				}
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_manager_uninstall_list_item, parent, false);

				ViewGroup layout = (ViewGroup) convertView.findViewById(R.id.app_uninstall_item_layout);
				ImageView icon = (ImageView) convertView.findViewById(R.id.app_uninstall_icon);
				TextView name = (TextView) convertView.findViewById(R.id.app_uninstall_name);
				TextView version = (TextView) convertView.findViewById(R.id.app_uninstall_version);
				TextView size = (TextView) convertView.findViewById(R.id.app_uninstall_size);
				ImageButton install = (ImageButton) convertView.findViewById(R.id.app_install_btn);

				// Five star views in display order, filled by showRating.
				ImageView[] ratingImage = new ImageView[] {(ImageView) convertView.findViewById(R.id.star1),
						(ImageView)convertView.findViewById(R.id.star2),
						(ImageView)convertView.findViewById(R.id.star3),
						(ImageView)convertView.findViewById(R.id.star4),
						(ImageView)convertView.findViewById(R.id.star5)};
				if (item != null) {
					if (item.getName() != null)
						name.setText(item.getName());

					if (item.getVersion() != null)
						version.setText(item.getVersion());

					size.setText(Util.MBTranformtoFloat(item.getSize()));

					// Cached bitmaps are looked up by logo uid and app id; on a miss mHandler is
					// registered with the icon service so DOWNLOAD_ICON_MESSAGE redraws the lists,
					// and the default icon shows meanwhile.
					Bitmap bm = DataCache.getInstance().getAppIconbitBitmap(item.getLogo_uid(), item.getApp_id());
					if (bm != null) {
						icon.setImageBitmap(bm);
					} else {
						//图标未缓存：注册下载回调并先显示默认图标
						DownloadIconService.getInstance().setmHandler(mHandler);
						icon.setImageResource(R.mipmap.app_default_icon);
					}

					// A null level is treated as "0", which lights all five stars.
					if(item.getLevel() != null){
						showRating(item.getLevel(), ratingImage);
					}else {
						showRating("0", ratingImage);
					}
					install.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!DataCache.getInstance().isHasDisk()){
								mRouterManager.routerStatus(null);
								Toast.makeText(context, R.string.no_USB, Toast.LENGTH_SHORT).show();
								return;
							}
							// Stored before the download request; tapping another app later
							// overwrites what polling and cancel use.
							appName = item.getName();
							appId = item.getApp_id();
							appVersion = item.getVersion();

							// The reply is handled by handleAppDownloadResponse.
							if (mRouterManager.appDownload(mHandler, appId, appVersion, item.getApp_download_uid())) {
								mLoading.setLoadTxt(R.string.apk_install);
								mLoading.start();
							} else {
								Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
							}
						}
					});

				}

				// Opens the information screen; the timer is restarted in onActivityResult.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("", "convertView.setOnClickListener");
						Intent intent = new Intent(AppManager.this, AppInfomation.class);
						intent.putExtra("app_id", item.getApp_id());
						startActivityForResult(intent, 0);
						cancelTask();
					}
				});
			}

			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the overlay shown, back only hides it and returns without calling super, so the
			// activity stays open.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			// Otherwise the same cleanup as the return button runs before super.
			cancelTask();
			DataCache.getInstance().finishActivity(this);
			DataCache.getInstance().clearAppList();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示应用评级
	 * @param rating
	 * @param ratingImage
	 */
	private void showRating(String rating, ImageView[] ratingImage) {//数值越小，亮起的星越多
		// Star i, counted from 0, is yellow when rating is at most 4 - i: "2" lights stars 0 to 2
		// and greys 3 and 4, "0" lights all five, and "5" or more lights none; a non-numeric value
		// throws NumberFormatException.
		if(Integer.valueOf(rating)<=4){
			ratingImage[0].setImageResource(R.mipmap.app_star_yellow);
		}else{
			ratingImage[0].setImageResource(R.mipmap.app_star_gray);
		}
		if(Integer.valueOf(rating)<=3){
			ratingImage[1].setImageResource(R.mipmap.app_star_yellow);
		}else{
			ratingImage[1].setImageResource(R.mipmap.app_star_gray);
		}
		if(Integer.valueOf(rating)<=2){
			ratingImage[2].setImageResource(R.mipmap.app_star_yellow);
		}else{
			ratingImage[2].setImageResource(R.mipmap.app_star_gray);
		}
		if(Integer.valueOf(rating)<=1){
			ratingImage[3].setImageResource(R.mipmap.app_star_yellow);
		}else{
			ratingImage[3].setImageResource(R.mipmap.app_star_gray);
		}
		if(Integer.valueOf(rating)<=0){
			ratingImage[4].setImageResource(R.mipmap.app_star_yellow);
		}else{
			ratingImage[4].setImageResource(R.mipmap.app_star_gray);
		}
		Log.i("rating","rating"+rating);

	}

	private class OnCheckedChangeImpl implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Only the checked event acts; unchecking the other box fires this listener again with
			// false, which is ignored.
			if(isChecked){
				switch (buttonView.getId()) {
					case R.id.running_box:
						// After a download, returning to the installed tab sends one fresh query
						// so the result of the install can appear.
						if (isUninstall) {
							isUninstall = false;
							mRouterManager.getAppInfo(mHandler);
						}
						uninstallBox.setChecked(false);
						viewPager.setCurrentItem(0);
						uninstallBox.setTextColor(getResources()
								.getColor(R.color.internet_txt_no_selected));// 淡灰色
						installBox.setTextColor(getResources().getColor(
								R.color.main_blue_color));
						break;
					case R.id.all_box:
						installBox.setChecked(false);
						viewPager.setCurrentItem(1);
						installBox.setTextColor(getResources().getColor(
								R.color.internet_txt_no_selected));// 淡灰色
						uninstallBox.setTextColor(getResources().getColor(
								R.color.main_blue_color));
						break;
				}
			}
		}

	}

	@Override
	protected void onRestart() {
		// Rebuilds the lists from the cache only; no request is sent here.
		refreshAPPInfo();
		super.onRestart();
	}
}
