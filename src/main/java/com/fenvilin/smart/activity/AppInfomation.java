/*
 * Shows one router app's details and drives its install, upgrade, uninstall and launch from a
 * single screen. refreshApp fills the views from the cached AppInfo for the app_id passed in the
 * Intent, and the buttons start router requests through RouterManager. Each request passes
 * mHandler, and the replies come back as messages whose what code routes them to a handler method.
 * Setup is a loop: the download reply stores the package path, then the screen polls progress
 * every two seconds until the download reaches 100. It then asks the router to install that
 * package and keeps polling until the install finishes. After onDestroy mHandler is null, and any
 * message that arrives later is ignored.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

@SuppressLint("HandlerLeak")
public class AppInfomation extends Activity {
	private TextView title;
	private ImageButton returnBtn;
	private ImageView appIcon;
	private TextView appNew;
	private TextView appName;
	private TextView appVison;
	private TextView appSize;
	private TextView appDevl;
	private TextView appIntro;
	private TextView appDes;
	private Button appOperaterBtn;
	private TextView upgradeBtn;
	/**
	 * Five star images, filled left to right by showRating.
	 */
	private ImageView starShows[];
	private RouterManager mRouterManager;
	private Loading mLoading;
	private String app_id;
	/**
	 * Cached entry for app_id; it stays null if the cache has no such app, and the click handlers
	 * then return early.
	 */
	private AppInfo appInfo;
	private Intent mIntent;
	private Context mContext;
	private Bitmap appBitmap;
	private TextView appSetupProgress;
	private View appSetupView;
	private Button appSetupCancel;
	private AnimationController aController;

	private TextView isStarTxt;
	private ViewGroup isStarTxtLayout;

	/**
	 * What code for the local two-second poll timer; it shares mHandler with the router reply
	 * codes and is kept apart from them.
	 */
	private final static int QUERY_TASK_PROGRESS = 10002;

	/**
	 * Package path on the router, set by a successful download reply and later passed to
	 * RouterManager.appSetup to install it.
	 */
	private String mPkgpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_infomation);
		// Registering with DataCache lets its finishActivity calls below close this screen.
		DataCache.getInstance().addActivity(this);// 加入本Activity
		mContext = this;
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_details);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(AppInfomation.this);
			}
		});

		appSetupView = findViewById(R.id.app_setup_progress_layout);
		appSetupProgress = (TextView) findViewById(R.id.progress);
		appSetupCancel = (Button) findViewById(R.id.load_cancel);
		aController = new AnimationController(this);

		mLoading = new Loading(AppInfomation.this, R.id.loading);
		mRouterManager = new RouterManager();
		mIntent = getIntent();
		// Every later lookup and request uses this id, so the screen shows nothing useful without
		// the extra.
		app_id = mIntent.getStringExtra("app_id");

		appIcon = (ImageView) findViewById(R.id.app_icon);
		appNew = (TextView) findViewById(R.id.app_new);
		appName = (TextView) findViewById(R.id.app_name);
		appVison = (TextView) findViewById(R.id.app_version);
		appSize = (TextView) findViewById(R.id.app_size);
		appDevl = (TextView) findViewById(R.id.app_developers);
		appIntro = (TextView) findViewById(R.id.app_introdution);
		appDes = (TextView) findViewById(R.id.app_description);
		appOperaterBtn = (Button) findViewById(R.id.app_operate_btn);
		appOperaterBtn.setOnClickListener(new OnClickListener() { // 应用安装 卸载按钮

					@Override
					public void onClick(View v) {
						// An isUninstall of "0" means the app is already on the router, so this
						// button uninstalls; any other value installs.
						if ("0".equals(appInfo.getIsUninstall())) {
							appUninstall();
						} else {
							appSetup();
						}
					}
				});

		upgradeBtn = (TextView) findViewById(R.id.upgrade_btn); // 应用升级
		isStarTxt = (TextView) findViewById(R.id.app_star_or_install); // 立即体验/下载客户端
		isStarTxtLayout = (ViewGroup) findViewById(R.id.app_star_or_install_layout);

		upgradeBtn.setOnClickListener(new OnClickListener() {  //点击升级按钮

					@Override
					public void onClick(View v) {
						appSetup();
					}
				});

		isStarTxtLayout.setOnClickListener(new OnClickListener() { // 点击安装按钮
					@Override
					public void onClick(View v) {
						// The "qierouter" id opens its own detail screen instead of checking for a
						// phone client.
						if ("qierouter".equals(app_id)) {
							Intent intent = new Intent(AppInfomation.this,
									AppTencentDetail.class);
							startActivity(intent);
						} else {
							appInstall();
						}
					}
				});

		starShows = new ImageView[5];
		starShows[0] = (ImageView) findViewById(R.id.star1);
		starShows[1] = (ImageView) findViewById(R.id.star2);
		starShows[2] = (ImageView) findViewById(R.id.star3);
		starShows[3] = (ImageView) findViewById(R.id.star4);
		starShows[4] = (ImageView) findViewById(R.id.star5);

		// The screen is filled last, after every view field it writes has been looked up.
		refreshApp();
	}

	/**
	 * 应用安装，开始下载
	 */
	private void appSetup() {
		// Without a disk on the router there is nowhere to download to, so a status refresh is
		// requested and nothing is sent.
		if (!DataCache.getInstance().isHasDisk()) {
			mRouterManager.routerStatus(null);
			Toast.makeText(this, R.string.no_USB, Toast.LENGTH_SHORT).show();
			return;
		}

		if (appInfo == null) {
			return;
		}

		// The same download call serves install and upgrade; only the loading text differs, picked
		// by whether the app is already installed.
		int tip = "0".equals(appInfo.getIsUninstall())?R.string.apk_upgrade:R.string.apk_install;
		// A false return means the request was not sent, so no reply will come and the loading
		// view is not shown.
		if (mRouterManager.appDownload(mHandler, appInfo.getApp_id(),
				appInfo.getVersion(), appInfo.getApp_download_uid())) {
			mLoading.setLoadTxt(tip);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 应用卸载
	 */
	private void appUninstall() {
		if (appInfo == null) {
			return;
		}
		// Uninstall is only requested when the cache marks the app as removable with "1"; any
		// other value only shows a message.
		if ("1".equals(appInfo.getCan_uninstall())) {// 应用可以卸载
			// 路由器现在卸载
			if (mRouterManager.appControl(mHandler, app_id, null, null,
					"uninstall")) {
				mLoading.setLoadTxt(R.string.loading_txt_uninstall);
				mLoading.start();
			} else {
				Toast.makeText(this, R.string.error_network_error,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.app_can_not_uninstall,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示App数据
	 */
	public void refreshApp() {
		// The cache is read again on each call, so calling this after a router action shows the
		// latest state; if the app is missing, the views keep their layout defaults.
		appInfo = DataCache.getInstance().getApp(app_id);
		if (appInfo == null) {
			return;
		}
		// 显示应用数据
		// 应用名称
		appName.setText(appInfo.getName());
		appSize.setText(Util.MBTranformtoFloat(appInfo.getSize()));
		if (appInfo.getDeveloper() == null) {
			appDevl.setText(R.string.none);
		} else {
			appDevl.setText(appInfo.getDeveloper());
		}
		if (appInfo.getSummary() == null || appInfo.getSummary().equals("")) {
			appIntro.setText(R.string.app_introduction_null);
		} else {
			appIntro.setText(appInfo.getSummary());
		}
		if (appInfo.getDescription() == null
				|| appInfo.getDescription().equals("")) {
			appDes.setText(R.string.app_description_null);
		} else {
			appDes.setText(appInfo.getDescription());
		}
		// 应用的图标安装
		appBitmap = DataCache.getInstance().getAppIconbitBitmap(
				appInfo.getLogo_uid(), appInfo.getApp_id());
		// Installed apps show their local version and an uninstall button; apps not yet installed
		// show the version that would be downloaded and an install button.
		if ("0".equals(appInfo.getIsUninstall())) { //已安装
			appVison.setText(appInfo.getApp_version()); // 显示本机版本号
			if ("0".equals(appInfo.getCan_uninstall())) {
				appOperaterBtn.setVisibility(View.GONE);
			} else {
				appOperaterBtn.setVisibility(View.VISIBLE);
			}
			appOperaterBtn.setText(R.string.uninstall); // 显示卸载
			appOperaterBtn.setBackgroundResource(R.drawable.exit_btn_press);
			if (appInfo.getIsNew() != null && appInfo.getIsNew().equals("1")) {
				appNew.setVisibility(View.VISIBLE);
				// 如果应用是可更新的，显示更新
				upgradeBtn.setVisibility(View.VISIBLE);
			} else {
				appNew.setVisibility(View.GONE);
				upgradeBtn.setVisibility(View.GONE);
			}
			// The client link row is chosen in order: "qierouter" always shows it, an app flagged
			// with no Android client hides it, an app with no known package name hides it, and
			// otherwise the label depends on whether that package is on the phone.
			if ("qierouter".equals(app_id)) {
				isStarTxtLayout.setVisibility(View.VISIBLE);
				isStarTxt.setText(R.string.app_immediately_experience);
			} else if (appInfo.getHas_android_client() != null
					&& appInfo.getHas_android_client().equals("0")) {
				isStarTxtLayout.setVisibility(View.GONE);
			} else if (Constants.getAppPackageName(app_id).equals("")) {
				isStarTxtLayout.setVisibility(View.GONE);
			} else {
				isStarTxtLayout.setVisibility(View.VISIBLE);
				if(appInfo.getPackage_name() != null
						&& isInstallByread(Constants
						.getAppPackageName(app_id))) {
					isStarTxt.setText(R.string.app_immediately_experience);
				} else {
					isStarTxt.setText(R.string.app_download_app);
				}

			}
		} else {
			appVison.setText(appInfo.getVersion()); // 显示要下载的版本
			appOperaterBtn.setText(R.string.app_install_btn);
			isStarTxtLayout.setVisibility(View.GONE);
			appOperaterBtn.setBackgroundResource(R.drawable.login_btn_press);
			appNew.setVisibility(View.GONE);
			appOperaterBtn.setVisibility(View.VISIBLE);
		}

		if (appBitmap != null) {
			appIcon.setImageBitmap(appBitmap);
		} else {
			appIcon.setImageResource(R.mipmap.app_default_icon);
		}

		// 显示推荐星级
		if (appInfo.getLevel() != null) {

			// A missing level is shown as "0", which lights all five stars in showRating.
			showRating(appInfo.getLevel(), starShows);
		} else {
			showRating("0", starShows);
		}

		// 启动应用安装进度View
		appSetupCancel.setOnClickListener(new OnClickListener() {
			// 按取消，发取消消息并停止查询进度
			@Override
			public void onClick(View v) {
				// Cancelling hides the panel and stops the local poll at once. The router's answer
				// comes back later as what code 90.
				mRouterManager.cancelAppSetup(mHandler, app_id, appInfo.getVersion());
				closeDownLayout(appSetupView);
				cancelQueryTaskProgress();
			}

		});
	}

	private void appInstall() {
		// If the phone already has the client it is launched. Otherwise the XunleiStart screen is
		// opened for a result when a package name is known, and nothing happens when there is
		// none.
		if (isInstallByread(Constants.getAppPackageName(app_id))) {
			launchApp(Constants.getAppPackageName(app_id));
		} else {
			if (!Constants.getAppPackageName(app_id).equals("")) {
				Intent intent = new Intent(AppInfomation.this,
						XunleiStart.class);
				intent.putExtra("app_id", app_id);
				startActivityForResult(intent, 0);
			}

		}
	}

	/**
	 * An app counts as installed on the phone when its data directory under /data/data exists.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	private void launchApp(String packageName) {
		// The check runs again here so a launch intent is only requested for a package that is
		// present.
		if (isInstallByread(packageName)) {
			startActivity(getPackageManager().getLaunchIntentForPackage(
					packageName));
		}
	}

	/**
	 * Every router reply and the poll timer arrive here on the main thread, keyed by msg.what.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mHandler is set to null in onDestroy, so a reply that comes after the screen is gone
			// is dropped.
			if (mHandler == null)
				return;
			switch (msg.what) {
			case 57: // 应用控制响应
				handleAppControlResponse(msg);
				break;
			case 94: // 应用下载响应
				handleAppDownloadResponse(msg);
				break;
			case 86: // 应用安装响应
				handleAppSetupResponse(msg);
				break;
			case 88: // 安装进度响应
				refreshSetupProgress(msg);
				break;
			case 90: // 取消安装响应
				HandlerCancelAppSetup(msg);
				break;
			// The timer tick sends the actual progress request; its reply comes back as what code
			// 88.
			case QUERY_TASK_PROGRESS:
				if (app_id != null)
					mRouterManager.queryAppSetupProgress(mHandler, app_id,
							appInfo.getVersion());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据星星等级显示对应数量的点亮的星星
	 */
	private void showRating(String level, ImageView[] stars) {
		// A lower level lights more stars: star i is yellow when level is at most 4 - i. For
		// example, level 2 lights stars 0 to 2 and greys out 3 and 4, and level 5 or more greys
		// out all five. The level must be a decimal integer string for Integer.valueOf to parse
		// it.
		if (Integer.valueOf(level) <= 4) {
			stars[0].setImageResource(R.mipmap.app_star_yellow);
		} else {
			stars[0].setImageResource(R.mipmap.app_star_gray);
		}
		if (Integer.valueOf(level) <= 3) {
			stars[1].setImageResource(R.mipmap.app_star_yellow);
		} else {
			stars[1].setImageResource(R.mipmap.app_star_gray);
		}
		if (Integer.valueOf(level) <= 2) {
			stars[2].setImageResource(R.mipmap.app_star_yellow);
		} else {
			stars[2].setImageResource(R.mipmap.app_star_gray);
		}
		if (Integer.valueOf(level) <= 1) {
			stars[3].setImageResource(R.mipmap.app_star_yellow);
		} else {
			stars[3].setImageResource(R.mipmap.app_star_gray);
		}
		if (Integer.valueOf(level) <= 0) {
			stars[4].setImageResource(R.mipmap.app_star_yellow);
		} else {
			stars[4].setImageResource(R.mipmap.app_star_gray);
		}

		Log.i("rating", "rating" + level);
	}

	/**
	 * 应用控制（卸载）响应处理
	 */
	private void handleAppControlResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The cache is re-read before the status is checked, so the views are updated whatever the
		// result.
		refreshApp();

		AppControlResponse response = (AppControlResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			if ("uninstall".equals(response.getControl())) { // 应用卸载成功
				// Removing the app from the cached list by id keeps other screens from listing it
				// after the uninstall.
				DataCache.getInstance().getAppList().remove(appInfo.getApp_id());
				mLoading.startSet(R.string.uninstall_successfull);
				DataCache.getInstance().finishActivity(this);
			}
		} else {
			Constants.showErrowCode(AppInfomation.this,
					response.getError_code());
		}
	}

	/**
	 * 安装请求响应，成功后查询进度
	 */
	private void handleAppSetupResponse(Message msg) {
		// This is the reply to the install request sent when the download reached 100 percent. On
		// success, polling starts again to follow the install.
		if (msg.obj == null) {
			closeDownLayout(appSetupView);
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			queryTaskProgress();
		} else {
			closeDownLayout(appSetupView);
			// Error "31031" on an app that is already installed is reported as a failed upgrade;
			// any other code goes to the shared error mapping.
			if (response.getError_code().equals("31031")  && "0".equals(appInfo.getIsUninstall())) {
				Toast.makeText(AppInfomation.this, R.string.tips_upgrade_fail,
						Toast.LENGTH_SHORT).show();
			}else {
				Constants.showErrowCode(AppInfomation.this,
						response.getError_code());
			}
		}
	}

	/**
	 * 开始安装,并进行安装进度查询
	 */
	private void handleAppDownloadResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		AppDownloadResponse response = (AppDownloadResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			mPkgpath = response.getPkgpath();
			// A success reply without a package path leaves nothing to install, so neither polling
			// nor the progress panel is started.
			if (mPkgpath == null || mPkgpath.equals("")) {
				Toast.makeText(AppInfomation.this, R.string.errorcode_31031,
						Toast.LENGTH_SHORT).show();
			} else {
				// The first poll is scheduled two seconds out, and the panel opens at 0 percent
				// until its reply arrives.
				queryTaskProgress();
				openUpLayout(appSetupView);
			}

		} else {
			if (response.getError_code().equals("31031") && "0".equals(appInfo.getIsUninstall())) {
				Toast.makeText(AppInfomation.this, R.string.tips_upgrade_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				Constants.showErrowCode(AppInfomation.this,
						response.getError_code());
			}
		}
	}

	/**
	 * 更新安装进度
	 */
	public void refreshSetupProgress(Message msg) {
		mLoading.end();
		// A reply that arrives after the panel was closed belongs to a finished or cancelled setup.
		if (appSetupView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (msg.obj == null) {
			closeDownLayout(appSetupView);
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		AppSetupProgressResponse response = (AppSetupProgressResponse) msg.obj;
		if (response.getStatusCode() == 200) { // 状态码为200
			// Progress "0" is the download stage: percent "0" means it has not started, so the
			// poll is repeated without updating the text.
			if (response.getProgress().equals("0")) { // 更新进度为0的情况
				if ("0".equals(response.getPercent())) { // 继续查询
					queryTaskProgress();
					return;
				}
				appSetupProgress.setText(mContext
						.getString(R.string.apk_downloading)
						+ ":"
						+ response.getPercent() + "%"); // 更新数据百分比
				// At 100 percent the install is requested with the stored path. On success the
				// poll is stopped and cancelling is hidden, because handleAppSetupResponse
				// restarts polling once the router accepts.
				if (response.getPercent().equals("100")) { // 下载完成，开始安装
					if (!mRouterManager.appSetup(mHandler, mPkgpath)) {
						Toast.makeText(AppInfomation.this,
								R.string.errorcode_31031,
								Toast.LENGTH_SHORT).show();
					} else {
						appSetupProgress
								.setText(getString(R.string.apk_install));// 更改安装状态
						appSetupCancel.setVisibility(View.GONE);
						cancelQueryTaskProgress();
					}
					return;
				}
			}
			// Progress "1" with percent "100" means the install is done. The result extra
			// "isUpgrade" is sent back to the screen that opened this one, and this screen closes.
			if (response.getPercent().equals("100")
					&& response.getProgress().equals("1")) { // 安装结束，刷新本页面
				closeDownLayout(appSetupView);
				appOperaterBtn.setVisibility(View.GONE);
				cancelQueryTaskProgress();
				Intent intent = new Intent();
				intent.putExtra("isUpgrade", true);
				//更新主页面应用刷新
				AppInfomation.this.setResult(0, intent);
				//结束该页面
				AppInfomation.this.finish();
			} else { // 继续查询进度
				queryTaskProgress();
			}
		} else {
			closeDownLayout(appSetupView);
			Constants.showErrowCode(AppInfomation.this,
					response.getError_code());
		}
	}

	// 延时2秒 查询
	public void queryTaskProgress() {
		// Each call schedules one tick; every reply that needs another poll calls this again,
		// which makes a loop with two seconds between requests.
		Message queryAppControlTaskProgress = new Message();
		queryAppControlTaskProgress.what = QUERY_TASK_PROGRESS;
		if (mHandler == null)
			return;
		mHandler.sendMessageDelayed(queryAppControlTaskProgress, 2 * 1000);
	}

	// 取消查询
	public void cancelQueryTaskProgress() {
		Message queryAppControlTaskProgress = new Message();
		queryAppControlTaskProgress.what = QUERY_TASK_PROGRESS;
		// Messages are removed by what code only, so every pending poll tick is cleared; the built
		// Message is used only for its code.
		mHandler.removeMessages(queryAppControlTaskProgress.what);
	}

	/**
	 * 显示安装进度布局
	 */
	public void openUpLayout(View view) {
		// Any running animation is cleared first so the push-up animation starts from the
		// beginning; the text and cancel button are reset for a new download.
		view.clearAnimation();
		aController.setPush_up_in();
		view.startAnimation(aController.getPush_up_in());
		appSetupProgress.setText(mContext.getString(R.string.apk_downloading)
				+ ":0%");
		appSetupCancel.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏安装进度布局
	 */
	public void closeDownLayout(View view) {
		// The panel's visibility is what refreshSetupProgress checks, so hiding it here makes any
		// late progress reply be ignored.
		view.clearAnimation();
		aController.setPush_down_out();
		view.setAnimation(aController.getPush_down_out());
		view.setVisibility(View.GONE);
	}

	/**
	 * 取消安装响应处理
	 */
	private void HandlerCancelAppSetup(Message msg) {
		// A null reply here is dropped without a message, because the panel was already closed
		// when cancel was pressed.
		if (msg.obj == null)
			return;

		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			Toast.makeText(this, R.string.app_install_cancel,
					Toast.LENGTH_SHORT).show();
		} else {
			Constants.showErrowCode(AppInfomation.this,
					response.getError_code());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_app_infomation, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Nulling the handler makes any queued or in-flight reply a no-op through the checks in
		// handleMessage and queryTaskProgress.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes a visible loading view and returns false; the screen stays open
			// because super is not called.
			if(mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			// Otherwise the screen is closed through DataCache so its activity list stays in step,
			// and then normal back handling runs.
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
