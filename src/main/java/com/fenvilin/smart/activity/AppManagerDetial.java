/*
 * Shows one router app's details from the shared DataCache, keyed by the app_id extra, and lets
 * the user uninstall it, switch automatic install, set upload and download speed limits, open or
 * fetch its phone client, and run an online upgrade. Each router request goes through
 * RouterManager with mHandler, and the reply comes back as a Message whose what code picks the
 * handling method. Most handlers end the loading overlay and call refreshApp to redraw from the
 * cache. An upgrade is a chain: a download request, polling every 2000 ms for progress, an install
 * request once the download reaches 100 percent, then more polling until the install is reported
 * complete. appInfo is reloaded by each refreshApp call and read by most click and reply paths.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.AppInfo;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.AppControlResponse;
import com.fenvilin.smart.http.message.AppDownloadResponse;
import com.fenvilin.smart.http.message.AppSetupProgressResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

import java.io.File;

/**
 * Lint is silenced because mHandler is an anonymous Handler subclass holding this activity;
 * onDestroy clears the field so late messages are dropped.
 */
@SuppressLint("HandlerLeak")
public class AppManagerDetial extends Activity {

	private Loading mLoading;
	private TextView title;
	private RouterManager mRouterManager;
	/**
	 * Read once from the launching intent; it is the key for every DataCache lookup and every
	 * router request made here.
	 */
	private String app_id;
	/**
	 * Replaced on every refreshApp call, so click and reply code sees the latest cached state; it
	 * stays null when the cache has no entry for app_id.
	 */
	private AppInfo appInfo;
	private ImageButton returnBtn;
	private TextView appName;
	private TextView appdetails;
	private TextView startAppTxt;
	private RelativeLayout upgradeAppLayout;
	private ImageButton upgradeAppBtn;
	private TextView isStarTxt;
	/**卸载按钮*/
	private Button uninstallAppImg;
	private LinearLayout appdetailsLayout;
	/**使用时间、CPU、内存、进程数、版本、是否最新的控件*/
	private TextView runningTime,cpu,memory,threadCount,appVersion,appNew;
	/**AppIcon,网速*/
	private ImageView appIcon;
	private TextView uploadSpeed,downloadSpeed;

	private Context mContext;
	private EditText upSpeedEdit,downSpeedEdit;
	private TextView upSpeedTxt,downSpeedTxt;
	private TextView upSpeedKB,downSpeedKB;
	private ImageButton upSpeedEditImg,downSpeedEditImg;
	private Button upSpeedConfirmBtn,downSpeedConfirmBtn;
	private LinearLayout limitSpeedLayout;
	private LinearLayout wanLayout;
	private ViewGroup autoUpgradeLayout;
	private MySwitch autoSwitch;

	/**
	 * Local poll code, kept apart from the reply codes in mHandler, so removeMessages with it
	 * clears pending polls and nothing else.
	 */
	private static final int QUERY_TASK_PROGRESS = 10001;
	/**
	 * Request code for the details screen, checked in onActivityResult.
	 */
	private static final int ACTION_APPINFOMATION_RESULT = 10002;
	/**
	 * Install package path from the download reply, kept until the polled download reaches 100
	 * percent and then passed to appSetup.
	 */
	private String mPkgpath;

	/**在线升级*/
	private View appSetupView;
	/**
	 * Progress text inside the upgrade panel; its visibility is what refreshSetupProgress uses to
	 * tell whether an upgrade is still in progress.
	 */
	private TextView appSetupProgress;
	private AnimationController aController;
	private Button appSetupCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.app_manager_detial);
		mContext = this;
		// Registered with DataCache so that finishActivity calls elsewhere in this class can close
		// it.
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_manager_detial);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes through DataCache rather than finish(), matching every other exit path in
				// this class.
				DataCache.getInstance().finishActivity(AppManagerDetial.this);
			}
		});

		appSetupView = findViewById(R.id.app_setup_progress_layout);
		appSetupProgress = (TextView) findViewById(R.id.progress);
		appSetupCancel = (Button) findViewById(R.id.load_cancel);

		aController = new AnimationController(this);
		// One loading overlay is shared by all requests; each reply handler ends it.
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();


		// May be null when the intent carries no extra; refreshApp then finds no cache entry and
		// leaves the views as laid out.
		app_id = getIntent().getStringExtra("app_id");
		appName = (TextView) findViewById(R.id.app_name);
		appdetails = (TextView) findViewById(R.id.app_details);
		appdetailsLayout = (LinearLayout) findViewById(R.id.app_detail_btn_layout);
		// Each clickable view gets its own OnClickListenerImpl, but they all dispatch on the view
		// id, so one instance per view changes nothing.
		appdetailsLayout.setOnClickListener(new OnClickListenerImpl());
		startAppTxt = (TextView) findViewById(R.id.install_txt);
		upgradeAppLayout = (RelativeLayout) findViewById(R.id.app_upgrade_layout);
		upgradeAppBtn = (ImageButton) findViewById(R.id.app_upgrade_btn);
		upgradeAppBtn.setOnClickListener(new OnClickListenerImpl());
		isStarTxt = (TextView) findViewById(R.id.app_star_or_install);
		isStarTxt.setOnClickListener(new OnClickListenerImpl());

		//设置安装的View中的文字
		startAppTxt.setText(R.string.fast_upgrade);
		
		//为appdetails加下划线
		appdetails.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		appdetails.setTextColor(mContext.getResources().getColor(R.color.router_app_details_txtcolor));

		//卸载App
		uninstallAppImg = (Button) findViewById(R.id.app_operate_btn);
		uninstallAppImg.setOnClickListener(new OnClickListenerImpl());
		//应用使用时间、cpu、内存、进程数
		runningTime = (TextView) findViewById(R.id.total_running_time);
		cpu = (TextView) findViewById(R.id.cpu);
		memory = (TextView) findViewById(R.id.memory);
		threadCount = (TextView) findViewById(R.id.thread_count);

		//应用版本，应用图标
		appVersion = (TextView) findViewById(R.id.app_version);
		appIcon = (ImageView) findViewById(R.id.app_icon);
		appNew = (TextView) findViewById(R.id.app_new);

		//下载、上传网速
		uploadSpeed = (TextView) findViewById(R.id.upload_speed);
		downloadSpeed = (TextView) findViewById(R.id.download_speed);

		//设置上传、下载的网速
		upSpeedEdit = (EditText) findViewById(R.id.up_speed_edit);
		upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
		upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);
		downSpeedEdit = (EditText) findViewById(R.id.down_speed_edit);
		downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
		downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);
		upSpeedEditImg = (ImageButton) findViewById(R.id.up_speed_edit_img);
		upSpeedConfirmBtn = (Button) findViewById(R.id.up_speed_edit_confirm);
		upSpeedEditImg.setOnClickListener(new OnClickListenerImpl());
		upSpeedConfirmBtn.setOnClickListener(new OnClickListenerImpl());
		downSpeedEditImg = (ImageButton) findViewById(R.id.down_speed_edit_img);
		downSpeedConfirmBtn = (Button) findViewById(R.id.down_speed_edit_confirm);
		downSpeedEditImg.setOnClickListener(new OnClickListenerImpl());
		downSpeedConfirmBtn.setOnClickListener(new OnClickListenerImpl());

		/**整个网速设置都将被隐藏*/
		limitSpeedLayout = (LinearLayout) findViewById(R.id.limit_speed_layout);
		/**将被隐藏外网访问*/
		wanLayout = (LinearLayout) findViewById(R.id.wan_layout);

		/**显示自动安装*/
		autoUpgradeLayout = (ViewGroup) findViewById(R.id.auto_upgrade_layout);
		autoSwitch = (MySwitch) findViewById(R.id.auto_upgrade);

		// Fills the views from the cache now that every field it touches has been bound.
		refreshApp();
	}

	/**
	 * Splits the formatted limit into number and unit; the string from LimitKBTranform needs a
	 * comma, or reading KB[1] throws.
	 */
	public void resetSpeed(String speed,TextView speedTxt,TextView speedKb){
		/**返回数组KB0， KB1。KB0为具体的值，KB1为具体的单位*/
		String KB[] = Util.LimitKBTranform(speed).split(",");
		speedTxt.setText(KB[0]);
		speedKb.setText(KB[1]);
	}
	@Override
	protected void onDestroy() {
		// Clearing the handler makes handleMessage ignore any reply or poll still queued, and
		// queryTaskProgress stops posting new polls.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Leaves edit mode for the upload limit and shows the cached value again, so any typed but
	 * unsent text is lost; resetSpeed also puts back the unit that edit mode overwrote with KB.
	 */
	public void returnEditUpSpeed(){
		resetSpeed(appInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
		upSpeedEdit.setText(appInfo.getLimit_upload());
		upSpeedEdit.setVisibility(View.GONE);
		upSpeedTxt.setVisibility(View.VISIBLE);
		upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		upSpeedEditImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of returnEditUpSpeed for the download limit.
	 */
	public void returnEditDownSpeed(){
		downSpeedEdit.setVisibility(View.GONE);
		downSpeedTxt.setVisibility(View.VISIBLE);
		resetSpeed(appInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
		downSpeedEdit.setText(appInfo.getLimit_download());
		downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		downSpeedEditImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws everything from the cached AppInfo; it is safe to call again after each reply
	 * because it only sets text, visibility and listeners.
	 */
	public void refreshApp(){

		appInfo = DataCache.getInstance().getApp(app_id);
		if(appInfo != null){
			appName.setText(appInfo.getName());
			appVersion.setText(appInfo.getApp_version());

			// Hidden for user-installed packages or when there is no summary, the same rule the
			// details click checks before opening AppInfomation.
			if("1".equals(appInfo.getIs_user_ipk()) || 
					(appInfo.getSummary() == null || appInfo.getSummary().equals(""))){
				appdetails.setVisibility(View.GONE);
			}else{
				appdetails.setVisibility(View.VISIBLE);
			}
			// This id always shows the experience label and, on click, opens AppTencentDetail
			// instead of checking installed packages.
			if( "qierouter".equals(app_id)){
				isStarTxt.setVisibility(View.VISIBLE);
				isStarTxt.setText(R.string.app_immediately_experience);
			}else
				if(appInfo.getHas_android_client() != null && appInfo.getHas_android_client().equals("0")){
					isStarTxt.setVisibility(View.GONE);
				}else{
					// An empty mapped package name means there is no phone client to open or
					// fetch, so the button is hidden.
					if(Constants.getAppPackageName(app_id).equals("")){
						isStarTxt.setVisibility(View.GONE);
					}else{
						isStarTxt.setVisibility(View.VISIBLE);

						// The label depends on whether a data directory exists for the mapped
						// package name: present gives the experience label, absent gives the
						// download label.
						if(null != appInfo.getPackage_name() && isInstallByread(Constants.getAppPackageName(appInfo.getPackage_name()))){
							isStarTxt.setText(R.string.app_immediately_experience);
						}else{
							isStarTxt.setText(R.string.app_download_app);
						}
					}
				}
			
			// User packages get a fixed icon; others use the cached bitmap and fall back to the
			// default icon when none is cached.
			if("1".equals(appInfo.getIs_user_ipk())){
				appIcon.setImageResource(R.mipmap.app_user_icon);
			}else{
				Bitmap img = DataCache.getInstance().getAppIconbitBitmap(appInfo.getLogo_uid(), appInfo.getApp_id());
				if(img != null){
					appIcon.setImageBitmap(img);
				}else{
					appIcon.setImageResource(R.mipmap.app_default_icon);
				}
			}

			// Only an explicit "0" hides the new badge and the upgrade row; null or any other
			// value shows both.
			if(appInfo.getIsNew() != null && appInfo.getIsNew().equals("0")){
				appNew.setVisibility(View.GONE);
				upgradeAppLayout.setVisibility(View.GONE);
			}else{
				appNew.setVisibility(View.VISIBLE);
				upgradeAppLayout.setVisibility(View.VISIBLE);
			}

			// Usage numbers are shown only while running is "1"; a cpu value of "12" is parsed and
			// printed as "12.0%", and a stopped app shows fixed zero values.
			if(appInfo.getRunning().equals("1")){
				cpu.setText(Double.valueOf(appInfo.getCpu())+"%");
				memory.setText(Double.valueOf(appInfo.getMemory())+"%");

				uploadSpeed.setText(Util.KBTranform(appInfo.getUpload_speed()));
				downloadSpeed.setText(Util.KBTranform(appInfo.getDownload_speed()));
			}else{
				cpu.setText("0.0%");
				memory.setText("0.0%");

				uploadSpeed.setText("0KB/s");
				downloadSpeed.setText("0KB/s");
			}


			isStarTxt.setOnClickListener(new OnClickListenerImpl());

			// The edit boxes are primed with the raw cached limits, while the display rows get the
			// formatted value and unit from resetSpeed.
			upSpeedEdit.setText(appInfo.getLimit_upload());
			downSpeedEdit.setText(appInfo.getLimit_download());
			resetSpeed(appInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
			resetSpeed(appInfo.getLimit_download(), downSpeedTxt, downSpeedKB);

			// run_time must parse as a long number of minutes, and minutesToString formats it.
			runningTime.setText(Util.minutesToString(Long.parseLong( appInfo.getRun_time())));
			threadCount.setText(appInfo.getThread());

			// Each of these three sections is hidden only when its flag is "0" and shown for any
			// other value.
			if(appInfo.getCan_limit().equals("0")){
				limitSpeedLayout.setVisibility(View.GONE);
			}else{
				limitSpeedLayout.setVisibility(View.VISIBLE);
			}
			if(appInfo.getHas_wan() != null && appInfo.getHas_wan().equals("0")){
				wanLayout.setVisibility(View.GONE);
			}else{
				wanLayout.setVisibility(View.VISIBLE);
			}


			if("0".equals(appInfo.getCan_uninstall())){
				uninstallAppImg.setVisibility(View.GONE);
			}else{
				uninstallAppImg.setVisibility(View.VISIBLE);
			}


			// The listener is replaced on every refresh; it cancels on the router, closes the
			// panel and stops polling straight away, without waiting for the cancel reply handled
			// by HandlerCancelAppSetup.
			appSetupCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRouterManager.cancelAppSetup(mHandler, app_id,appInfo.getApp_version());
					closeDownLayout(appSetupView);
					//取消查询任务安装的进度
					cancelQueryTaskProgress();
				}
			});

			// The switch row only appears when the cache reports a setting; "1" means on, any
			// other non-empty value means off.
			if(null == appInfo.getAutoinstall() || appInfo.getAutoinstall().equals("")){
				autoUpgradeLayout.setVisibility(View.GONE);
			}else{
				autoUpgradeLayout.setVisibility(View.VISIBLE);
				autoSwitch.setChecked("1".equals(appInfo.getAutoinstall()));
				// Both the plain click and the MySwitch callback call setAutoInstall.
				autoSwitch.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setAutoInstall();
					}
				});
				autoSwitch.setMySwitchImpl(new MySwitchImpl() {

					@Override
					public void switchClick(View view) {
						setAutoInstall();
					}
				});

			}
		}
	}

	/**
	 * Sends the mode matching the switch's current checked state; the reply comes back as code 57
	 * and is handled by handleAppControlResponse.
	 */
	private void setAutoInstall(){
		if(autoSwitch.isMyChecked()){//自动安装
			if(mRouterManager.appControl(mHandler, app_id, null, null, "autoinstall")){
				mLoading.onlyStart();
			}else{
				Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		}else{ //手动安装
			if(mRouterManager.appControl(mHandler, app_id, null, null, "manualinstall")){
				mLoading.onlyStart();
			}else{
				Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}

		}
	}

	private boolean isInstallByread(String packagename) {
		// Counts a package as installed when a directory exists under /data/data with its name.
		return new File("/data/data/" + packagename).exists();
	}

	/**
	 * 启动本地已安装的应用
	 * */
	private void launchApp(String packagename){
		// Checked again here because getLaunchIntentForPackage is only requested for packages
		// found by that directory test.
		if (isInstallByread(packagename)) {
			startActivity(getPackageManager().getLaunchIntentForPackage(packagename));
		}
	}

	private void handleAppControlResponse(Message msg) {
		// The overlay is ended first, so it closes on failure as well.
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The cache is reloaded before the reply is read, so the branches below, including
		// returnEdit*, work with the fresh appInfo.
		refreshApp();
		AppControlResponse response = (AppControlResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			if ("uninstall".equals(response.getControl())) {
				// On uninstall the entry is dropped from the cached list by its app id and the
				// screen is closed.
				DataCache.getInstance().getAppList().remove(appInfo.getApp_id());
				mLoading.startSet(R.string.uninstall_successfull);
				DataCache.getInstance().finishActivity(this);
			}else if("autoinstall".equals(response.getControl())){
				mLoading.startSet(R.string.tips_success);
			}else if("manualinstall".equals(response.getControl())){
				mLoading.startSet(R.string.tips_success);
			} else {
				//更新网速
				returnEditDownSpeed();
				returnEditUpSpeed();
			}
			return;
		} else
			Constants.showErrowCode(this, response.getError_code());
	}

	/**
	 * 这是点击在线安装后收到服务器的回答
	 * 成功后开始轮询检查安装进度
	 * @param msg
	 */
	private void handleAppSetupResponse(Message msg) {
		// A null reply or a non-200 status closes the upgrade panel; only a 200 keeps it open and
		// resumes polling.
		if (msg.obj == null) {
			closeDownLayout(appSetupView);
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			//开始轮询安装进度
			queryTaskProgress();
		} else {
			closeDownLayout(appSetupView);
			// Error code "31031" gets its own toast; other codes go to Constants.showErrowCode.
			if(response.getError_code().equals("31031")){
				Toast.makeText(AppManagerDetial.this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
			}else{
				Constants.showErrowCode(this, response.getError_code());
			}
		}
	}
	
	/**
	 * 处理下载文件返回的数据
	 * */
	private void handleAppDownloadResponse(Message msg){
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		AppDownloadResponse response = (AppDownloadResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			// A missing or empty path is refused with a toast and polling never starts.
			mPkgpath = response.getPkgpath();
			if(null != mPkgpath && !mPkgpath.equals("")){//获取到了安装包的路径
				//开始后台轮询任务，查询下载的进度
				queryTaskProgress();
				//打开在线安装的进度条
				openUpLayout(appSetupView);

			}else{
				Toast.makeText(AppManagerDetial.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
			}
		} else {
			if(response.getError_code().equals("31031")){
				Toast.makeText(AppManagerDetial.this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
			}else{
				Constants.showErrowCode(this, response.getError_code());
			}
		}

	}
	public void refreshSetupProgress(Message msg){
		// Called for each progress reply (code 88). Example with progress "0": percent "0" just
		// polls again; "45" shows "…:45%" and then falls to the final check, which polls again;
		// "100" requests the install and stops polling. Progress "1" with percent "100" means
		// installed: the panel closes and the screen finishes.
		mLoading.end();
		// A reply that arrives after the panel was closed belongs to a finished or cancelled setup.
		if (appSetupView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (msg.obj == null) {
			closeDownLayout(appSetupView);
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		AppSetupProgressResponse response = (AppSetupProgressResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			if(response.getProgress().equals("0")){//下载未完成
				// Nothing is shown for 0 percent, so the panel keeps the 0% text set by
				// openUpLayout.
				if("0".equals(response.getPercent())){
					//继续查询下载状态
					queryTaskProgress();
					return;
				}
				appSetupProgress.setText(mContext.getString(R.string.apk_downloading)+":"
										+response.getPercent()+"%");
				if(response.getPercent().equals("100")){
					//表示下载完成，调用安装
					if(!mRouterManager.appSetup(mHandler, mPkgpath)){
						//调用失败
						Toast.makeText(AppManagerDetial.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
					}else{
						//开始安装
						appSetupProgress.setText(getString(R.string.apk_install));
						// The cancel button is hidden once the install has been requested.
						appSetupCancel.setVisibility(View.GONE);
						//取消查询安装进度
						cancelQueryTaskProgress();
					}
					return;
				}
			}
			if(response.getPercent().equals("100") && response.getProgress().equals("1")){//安装完成
				upgradeAppLayout.setVisibility(View.GONE);
				closeDownLayout(appSetupView);
				//取消查询安装进度
				cancelQueryTaskProgress();

				DataCache.getInstance().finishActivity(this);
			}else{//继续查询下载状态
				queryTaskProgress();
			}
		} else {
			closeDownLayout(appSetupView);
			Constants.showErrowCode(AppManagerDetial.this, response.getError_code());
		}
		// Reached on every path that does not return early, including after the finished install
		// asks DataCache to close the screen.
		refreshApp();
	}
	
	/**
	 * 取消在线安装App反馈的消息
	 * */
	private void HandlerCancelAppSetup(Message msg){
		// A null reply is ignored, since the cancel click has already closed the panel and stopped
		// polling.
		if(msg.obj == null){
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if(response.getStatusCode() == 200){
			Toast.makeText(AppManagerDetial.this, R.string.app_install_cancel, Toast.LENGTH_SHORT).show();
		}else{
			Constants.showErrowCode(AppManagerDetial.this, response.getError_code());
		}
		refreshApp();
	}
	
	/**
	 * 轮询任务
	 * */
	public void queryTaskProgress(){
		// Posts a delayed QUERY_TASK_PROGRESS message; mHandler answers it by asking the router
		// for progress, and the reply comes back as code 88.
		Message message = new Message();
		message.what = QUERY_TASK_PROGRESS;
		if(mHandler == null)
			return;
		mHandler.sendMessageDelayed(message, 2000);
	}
	/**
	 * 停止轮询任务
	 * */
	public void cancelQueryTaskProgress(){
		Message message = new Message();
		message.what = QUERY_TASK_PROGRESS;
		// removeMessages by what code drops every pending poll at once; the Message built above is
		// only used to carry that code.
		mHandler.removeMessages(message.what);
	}
	/**
	 * 打开进度条
	 * */
	public void openUpLayout(View view) {
		// Any running animation is cleared before the push-up animation starts, and the text is
		// reset to 0% so a previous run's value does not show.
		view.clearAnimation();
		aController.setPush_up_in();
		view.startAnimation(aController.getPush_up_in());

		appSetupProgress.setText(mContext.getString(R.string.apk_downloading)+":0%");
		appSetupCancel.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}
	/**
	 * 关闭进度条
	 * */
	public void closeDownLayout(View view) {
		view.clearAnimation();
		aController.setPush_down_out();
		// Visibility is set to GONE right after the animation is attached; refreshSetupProgress
		// reads that GONE state to ignore late replies.
		view.setAnimation(aController.getPush_down_out());
		view.setVisibility(View.GONE);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Checked because onDestroy nulls the field while messages may still be queued for
			// this handler.
			if(mHandler == null)
				return;
			switch (msg.what) {
			case 57://应用控制
				handleAppControlResponse(msg);
				break;
				//响应在线安装
			case 86:
				handleAppSetupResponse(msg);
				break;
			case 88://安装进度
				refreshSetupProgress(msg);
				break;
			case 94://点击在线升级后的下载响应
				handleAppDownloadResponse(msg);
				break;
			case 90://取消安装
				HandlerCancelAppSetup(msg);
				break;
			case QUERY_TASK_PROGRESS:
				if(null == app_id || null == mRouterManager)
					return;
				// The poll sends appInfo's version, while the cancel click sends app_version.
				mRouterManager.queryAppSetupProgress(mHandler, app_id,appInfo.getVersion());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Launches the installed client, or else opens XunleiStart with request code 0 when a package
	 * mapping exists; with an empty mapping nothing happens.
	 */
	private void appInstall() {
		//用户点击启动应用
		if(isInstallByread(Constants.getAppPackageName(app_id))){//应用已安装，则直接启动
			launchApp(Constants.getAppPackageName(app_id));
		}else{
			if(!Constants.getAppPackageName(app_id).equals("")){//如果是迅雷应用，则要进行到迅雷应用开始安装的页面
				
				Intent intent = new Intent(AppManagerDetial.this,XunleiStart.class);
				intent.putExtra("app_id", app_id);
				startActivityForResult(intent,0);
			}
		}
	}
	
	private void appDownload() {
		if(appInfo == null)
			return;
		// On success the overlay shows until the reply (code 94) reaches
		// handleAppDownloadResponse.
		if (mRouterManager.appDownload(mHandler, app_id, appInfo.getVersion(),appInfo.getApp_download_uid())) {
			mLoading.setLoadTxt(R.string.apk_upgrade);
			mLoading.start();
		}else{
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void appUninstall() {
		if(appInfo == null)
			return;
		// Only the exact value "1" allows the request; any other value shows the cannot-uninstall
		// toast.
		if (appInfo.getCan_uninstall().equals("1")) {
			if (mRouterManager.appControl(mHandler, app_id, null, null, "uninstall")) {
				mLoading.setLoadTxt(R.string.loading_txt_uninstall);
				mLoading.start();
			}else{
				Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AppManagerDetial.this, R.string.app_can_not_uninstall, Toast.LENGTH_SHORT).show();
		}
	}

	/**设置下载限速*/
	private void downSpeedLimit(){
		String speed = downSpeedEdit.getText().toString(); 
		// An empty box gets its own toast before parsing is tried.
		if(speed.equals("")){
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// Values above 10000, or too long to parse, are refused with a toast, e.g. 10001.
		long value;
		try {
			value = Long.valueOf(speed);
		} catch (NumberFormatException e) {
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
			return;
		}
		//若是大于10000则不进行设置
		if(value > 10000){
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison is numeric, so typing "0100" while the limit is "100" counts as a repeat
		// and just leaves edit mode.
		if(value == Long.valueOf(appInfo.getLimit_download())){
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_repeat, Toast.LENGTH_SHORT).show();
			returnEditDownSpeed();
			return;
		}
		// The download limit goes in the fourth argument; sending String.valueOf(value) strips
		// leading zeros, so "0100" would be sent as "100".
		if(mRouterManager.appControl(mHandler, app_id, null, String.valueOf(value), null)){
			mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
			mLoading.start();
			// The keyboard is hidden only once the request is sent, so it stays open after a
			// toast.
			DataCache.getInstance().hideInputMethodManager(this);
		}else{
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**设置上传限速*/
	private void upSpeedLimit(){
		String speed = upSpeedEdit.getText().toString(); 
		if(speed.equals("")){
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT).show();
			return;
		}
		long value;
		try {
			value = Long.valueOf(speed);
		} catch (NumberFormatException e) {
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
			return;
		}
		//若是大于10000则不进行设置
		if(value > 10000){
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
			return;
		}
		// As with the download limit, a numeric match with the cached value only leaves edit mode.
		if(value == Long.valueOf(appInfo.getLimit_upload())){
			Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_repeat, Toast.LENGTH_SHORT).show();
			returnEditUpSpeed();
			return;
		}

		// The upload limit goes in the third argument of appControl, unlike downSpeedLimit.
		if(mRouterManager.appControl(mHandler, app_id,  String.valueOf(value), null, null)){
			mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
			mLoading.start();
			DataCache.getInstance().hideInputMethodManager(this);

		}else{
			Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// The details screen can return isUpgrade true, and then this screen closes as well;
		// request 0 from XunleiStart only reaches the refresh below.
		case ACTION_APPINFOMATION_RESULT:
			if(data == null)
				break;
			if(data.getBooleanExtra("isUpgrade", false)){
				DataCache.getInstance().finishActivity(this);
			}


			break;
		}
		// Runs for every request code, so the install button label is updated after returning from
		// XunleiStart.
		refreshApp();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the overlay and returns before the superclass sees the key, so the
			// screen stays open.
			if(mLoading.isShow()){
				mLoading.end();
				return false;
			}
			// If either speed row is in edit mode, back cancels both edits instead of leaving.
			if(upSpeedConfirmBtn.getVisibility() == View.VISIBLE || 
					downSpeedConfirmBtn.getVisibility() == View.VISIBLE){
				returnEditUpSpeed();
				returnEditDownSpeed();
				return false;
			}else{
				DataCache.getInstance().finishActivity(this);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared click handler: every registered view is routed by its id.
	 */
	private class OnClickListenerImpl implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.down_speed_edit_img:
				downSpeedEdit.setVisibility(View.VISIBLE);
				// In edit mode the unit label is fixed to KB, since the typed number is sent as a
				// KB value; returnEdit* later restores the formatted unit.
				downSpeedKB.setText(R.string.KB);
				downSpeedTxt.setVisibility(View.GONE);
				downSpeedConfirmBtn.setVisibility(View.VISIBLE);
				downSpeedEditImg.setVisibility(View.INVISIBLE);
				break;
			case R.id.up_speed_edit_img:
				upSpeedEdit.setVisibility(View.VISIBLE);
				upSpeedKB.setText(R.string.KB);
				upSpeedTxt.setVisibility(View.GONE);
				upSpeedConfirmBtn.setVisibility(View.VISIBLE);
				upSpeedEditImg.setVisibility(View.INVISIBLE);
				break;
			case R.id.down_speed_edit_confirm:
				downSpeedLimit();
				break;
			case R.id.up_speed_edit_confirm:
				upSpeedLimit();
				break;
			case R.id.app_upgrade_btn:
				appDownload();
				break;
			case R.id.app_operate_btn:
				appUninstall();
				break;
			case R.id.app_detail_btn_layout:	
				
				// Same visibility rule as refreshApp, checked again so a hidden-row click does
				// nothing.
				if(appInfo == null)
					break;
				if("0".equals(appInfo.getIs_user_ipk()) && 
						(appInfo.getSummary() != null && !appInfo.getSummary().equals(""))){
					intent.setClass(AppManagerDetial.this, AppInfomation.class);
					intent.putExtra("app_id", app_id);
					// Started for a result so onActivityResult can close this screen when the
					// details screen reports an upgrade.
					startActivityForResult(intent,ACTION_APPINFOMATION_RESULT);
				}
				break;
			case R.id.app_star_or_install:
				if("qierouter".equals(app_id)){
					intent.setClass(AppManagerDetial.this, AppTencentDetail.class);
					startActivity(intent);
				}else{
					appInstall();
				}
			default:
				break;
			}
		}
	}

}
