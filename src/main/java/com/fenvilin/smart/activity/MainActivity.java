/*
 * Drives the router dashboard screen: the user header, the router status diagram with its warning
 * banner, four function buttons and a right-hand settings slider. Two loops feed it: a Handler
 * message that reschedules itself every 2 s and redraws everything from the shared DataCache
 * status through checkLoginState and refreshContent, and a Timer task every 50 s that asks
 * RouterManager for fresh status and Wi-Fi info, with responses coming back through the same
 * Handler. refreshContent turns the status into a single warnPlace code through an ordered chain
 * of checks. The click listeners and the startLogin gate read that code to decide whether to open
 * a settings screen, the guide, the bind dialog or only a toast.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.BitMapUtil;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.CheckApkVersion;
import com.fenvilin.smart.common.CircularImage;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.MyToast;
import com.fenvilin.smart.common.NetworkStatus;
import com.fenvilin.smart.common.RightSliderLayout;
import com.fenvilin.smart.common.RouterIconDownload;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.RouterMainStatus;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.fileexplorer.FileSizeHelper;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.message.GetWifiInfoResponse;
import com.fenvilin.smart.http.message.QueryFeedbackNoFirstReadNumResponse;
import com.fenvilin.smart.router.RouterManager;
import com.fenvilin.smart.service.Deviceinfo;
import com.fenvilin.smart.service.DownloadIconService;
import com.fenvilin.smart.user.UserManager;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity {
	/**
	 * Message code handled by mHandler to recompute the cache-size label; mHandler is handed to
	 * rightSliderLayout in onCreate.
	 */
	public static final int OPEN_RIGHT_SLIDER_LAYOUT = 509;
	/**
	 * Request code for the Login screen; on its result the router is searched again and the cached
	 * portrait is dropped.
	 */
	private static final int LOGIN_ACTIVITY_RESULT = 510;
	private static final int CLOSE_RIGHT_MENU = 502;
	/**
	 * Request code shared by every child screen whose return should trigger refreshContent and a
	 * router search.
	 */
	private static final int REFRESH_INTERFACE = 500;
	/**
	 * Message code of the self-rescheduling UI loop; timerCancel removes it to stop the loop.
	 */
	private static final int REFRESH_UI = 501;
	/**
	 * Timer period unit: multiplied by 1000 * 10 in initRouterOne, so 5 gives a period of 50,000
	 * ms between refreshTask runs.
	 */
	private static final int ONE_CIRCEL_REFRESH_TIME = 5;

	private CircularImage userIcon;
	private TextView userName;
	private TextView userBind;
	private TextView remoteSymbol;
	private TextView upSpeed;
	private TextView upSpeedKB;
	private TextView downSpeed;
	private TextView downSpeedKB;
	private TextView terminalCount;
	private TextView runDay;
	private TextView runHours;
	private TextView runMin;
	private TextView warnTips;
	private TextView routerName;
	private TextView clearCacheLength;
	private TextView haveFeedbackReply;
	private TextView routerSysUpImg;
	private TextView routerAppUpImg;
	private TextView setUpImg;
	private ImageView internetBtn;
	private ImageView routerBtn;
	private ImageView terminalBtn;
	private ImageView outsideCircle;
	private ImageView routerWarnImg;
	private ImageView terminalCountImg;
	private ImageView setBtn;
	private ImageView appBtn;
	private ImageView routerTerminalBtn;
	private ImageView toolBtn;
	private ViewGroup userLayout;

	private Timer oneCirceltimer;
	private TimerTask oneCirceltask;

	private RelativeLayout centerLayout;
	private RelativeLayout wifiSet;
	private RelativeLayout intentSet;
	private RelativeLayout homeAccount;
	private RelativeLayout routerSysUP;
	private RelativeLayout phoneUP;
	private RelativeLayout userFeedback;
	private RelativeLayout modifyAPwd;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout about;
	private ImageView centerView;
	private ViewGroup upSpeedLayout;
	private ViewGroup downSpeedLayout;
	private LinearLayout firstSetLayout;
	private View rightLine;
	private View leftLine;
	private View downLine;
	private View upLine;
	private View SetView;
	private RightSliderLayout rightSliderLayout;
	private Loading mLoading;
	private MyToast myToast;
	private ChangeSize changeSize;
	private Button logoutBtn;
	/**
	 * Ticks since the last router search; refreshTask uses it to space out remote searches and
	 * resets it after each search.
	 */
	private int mRefreshCount = 0;
	/**
	 * Ticks since the last Wi-Fi info request in local mode; refreshTask requests again once it
	 * passes 12.
	 */
	private int mGetWifiMessageCount = 0;
	/**
	 * Code of the warning currently shown; "-1" means none. The refresh checks write it, and the
	 * click handlers, routerHasNoConfig, noBindUser and startLogin read it.
	 */
	private String warnPlace = "-1";
	/**
	 * Number of warning conditions found in the current refreshContent pass; normalScene restores
	 * the healthy view only when it is 0.
	 */
	private int bugCount = 0;
	private UserManager mUserManager;
	private RouterManager mRouterManager;
	/**
	 * Portrait bitmap kept across instances; setUploadBitMap fills it lazily and clearUserBitmap
	 * recycles it so the next call reloads from disk.
	 */
	public static Bitmap userBitmap;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_main);
		DataCache.getInstance().addActivity(this);
		myToast = new MyToast(getWindow().getDecorView());
		changeSize = new ChangeSize(this);
		mLoading = new Loading(this, R.id.loading);

		rightSliderLayout = (RightSliderLayout) findViewById(R.id.main_slider_layout);
		SetView = (View) findViewById(R.id.router_manager_main_below);
		// Indents the content under the slider by the slider's right padding.
		SetView.setPadding(rightSliderLayout.getRightPadding(), 0, 0, 0);

		// mHandler is a field initializer, so it already exists here, before onCreate runs the
		// init methods that use it.
		rightSliderLayout.setmHandler(mHandler);
		userIcon = (CircularImage) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		userBind = (TextView) findViewById(R.id.user_bind);

		userLayout = (ViewGroup) findViewById(R.id.left_layout);
		userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserstartActivity();
			}
		});

		remoteSymbol = (TextView) findViewById(R.id.remote_symbol);

		// The init order matters: initRouterOne creates the views and the Timer, and initSet
		// creates logoutBtn and mUserManager, which checkLoginState and refreshContent need before
		// the first REFRESH_UI runs.
		initRouterOne();
		initRouterTwo();
		initSet();
		// Starts the 2 s UI loop; the first pass runs as soon as the main thread handles the
		// message.
		mHandler.sendEmptyMessage(REFRESH_UI);// 开启线程去获取是否登录
	}

	public void checkLoginState() {
		if (DataCache.getInstance().isLogin()) {
			// Admin accounts show only the account name and the fixed icon, with no bind label and
			// no custom portrait.
			String account = DataCache.getInstance().getUserInfo().getAccount();
			if (DataCache.getInstance().getUserInfo().isAdmin()) {
				userBind.setVisibility(View.GONE);
				userIcon.setImageResource(R.mipmap.login_on);
				userName.setText(account);
			} else {
				userBind.setVisibility(View.VISIBLE);
				if (DataCache.getInstance().userType() == Constants.NO_BIND_USER)
					userBind.setText(R.string.no_bind);
				else
					userBind.setText(R.string.already_bind);
				String nickname = DataCache.getInstance().getUserInfo()
						.getNickName();
				// A nickname made only of spaces counts as empty; for example "  " compacts to "",
				// so the account is shown. A nickname like " Tom " shows as "Tom".
				String compactNickname = nickname == null ? "" : nickname.replace(" ", "");
				if (!compactNickname.equals("")) {
					userName.setText(nickname.trim());
				} else {
					userName.setText(account);
				}
				// Runs every 2 s for non-admin users, so a portrait whose download finishes later
				// appears on the next pass.
				setUploadBitMap();
			}
			logoutBtn.setVisibility(View.VISIBLE);
			if (DataCache.getInstance().isRemote()) {
				remoteSymbol.setVisibility(View.VISIBLE);
			} else {
				remoteSymbol.setVisibility(View.GONE);
			}
		} else {
			clearUserBitmap();
			userIcon.setImageResource(R.mipmap.login_off);
			userName.setText(R.string.login_off);
			logoutBtn.setVisibility(View.GONE);
			userBind.setVisibility(View.GONE);
			remoteSymbol.setVisibility(View.GONE);
		}
		// Runs after the header is set, on every pass, including the logged-out one.
		refreshContent();
	}

	public void CheckNewApp() {
		if (!DataCache.getInstance().isLogin()) {
			return;
		}
		// The app-version check is redone when the cached version item has no URL yet or was
		// fetched for another locale language; for example, switching the device from "en" to "zh"
		// makes the cached "en" item stale.
		String lastCheckApkVersionLanguage = Locale.getDefault().getLanguage();
		if (DataCache.getInstance().getmApkVersionItem().url.equals("")
				|| !DataCache.getInstance().getmApkVersionItem().language
						.equals(lastCheckApkVersionLanguage)) {
			// The check is only started when the router reports its network as working.
			if (DataCache.getInstance().getmRouterStatus()
					.isIs_network_status_ok()) {
				CheckApkVersion.toCheckApkVersion();
			}
		}
	}

	public void setUploadBitMap() {
		// The static cache is used first; a file decode happens only when it is empty.
		if (userBitmap != null) {
			userIcon.setImageBitmap(userBitmap);
		} else {
			userIcon.setImageResource(R.mipmap.login_on);
			File file = new File(DataCache.getInstance().portraitPath());
			if (file.exists()) {
				// If decoding runs out of memory, the default icon set just above stays in place
				// and the next pass tries again.
				try {
					userBitmap = BitmapFactory.decodeFile(DataCache
							.getInstance().portraitPath());
				} catch (OutOfMemoryError e) {
				}
				if (userBitmap != null) {
					userIcon.setImageBitmap(userBitmap);
				}
			} else {
				// No portrait file yet: a download is queued by account and portrait id, and a
				// later pass picks up the file once it exists.
				DownloadIconService
						.getInstance()
						.submitPortraitTask(
								DataCache.getInstance().getUserInfo()
										.getAccount(),
								DataCache.getInstance().getUserInfo()
										.getPortrait_id());
			}
		}
	}

	private void UserstartActivity() {
		if (DataCache.getInstance().isLogin()) {
			// Tapping the header does nothing for a logged-in admin; only normal users get the
			// details screen.
			if (!DataCache.getInstance().getUserInfo().isAdmin()) {
				Intent intent = new Intent(MainActivity.this,
						UserInfoDetails.class);
				startActivityForResult(intent, REFRESH_INTERFACE);
			}
		} else {
			turnToLogin();
		}
	}

	public void turnToLogin() {
		// Puts a logged-out UserInfo in the cache before Login opens, so the 2 s loop shows the
		// logged-out header meanwhile.
		DataCache.getInstance().setUserInfo(new UserInfo(false));
		Intent intent = new Intent(this, Login.class);
		startActivityForResult(intent, LOGIN_ACTIVITY_RESULT);
		// The slider is closed one second later rather than at once.
		mHandler.sendEmptyMessageDelayed(CLOSE_RIGHT_MENU, 1000);
	}

	public static void clearUserBitmap() {
		if (userBitmap != null) {
			// Recycles the bitmap and nulls the field so no view keeps drawing the recycled one
			// through the cache; the next setUploadBitMap reloads from the portrait file.
			userBitmap.recycle();
			userBitmap = null;
		}
	}

	// **路由器上半布局**/
	public void initRouterOne() {
		internetBtn = (ImageView) findViewById(R.id.internet);
		centerLayout = (RelativeLayout) findViewById(R.id.center_layout);
		centerView = (ImageView) findViewById(R.id.center_view);
		routerBtn = (ImageView) findViewById(R.id.router);
		terminalBtn = (ImageView) findViewById(R.id.terminal);
		terminalCountImg = (ImageView) findViewById(R.id.terminal_count_img);

		internetBtn.setOnClickListener(new ONEOnClickListenerImpl());
		routerBtn.setOnClickListener(new ONEOnClickListenerImpl());
		terminalBtn.setOnClickListener(new ONEOnClickListenerImpl());

		routerName = (TextView) findViewById(R.id.router_name);
		upSpeed = (TextView) findViewById(R.id.up_speed);
		upSpeedKB = (TextView) findViewById(R.id.up_kbs);
		downSpeed = (TextView) findViewById(R.id.down_speed);
		downSpeedKB = (TextView) findViewById(R.id.down_kbs);
		terminalCount = (TextView) findViewById(R.id.terminal_count);
		upLine = (View) findViewById(R.id.up_lines);
		downLine = (View) findViewById(R.id.down_lines);
		leftLine = (View) findViewById(R.id.left_line);
		rightLine = (View) findViewById(R.id.right_line);

		outsideCircle = (ImageView) findViewById(R.id.outside_circle_img);
		upSpeedLayout = (ViewGroup) findViewById(R.id.upspeed_layout);
		downSpeedLayout = (ViewGroup) findViewById(R.id.downspeed_layout);
		// These two models have no speed readout, so both speed layouts are hidden here and
		// normalScene never shows them again.
		if ("RN340".equals(DataCache.getInstance().getmRouterStatus()
				.getModel())
				|| "Router 1200S".equals(DataCache.getInstance()
						.getmRouterStatus().getModel())) {
			downSpeedLayout.setVisibility(View.GONE);
			upSpeedLayout.setVisibility(View.GONE);
		}
		warnTips = (TextView) findViewById(R.id.warn_tips);
		routerWarnImg = (ImageView) findViewById(R.id.router_warn_img);
		routerWarnImg.setOnClickListener(new ONEOnClickListenerImpl());

		changeSize.changeViewWidthByP(routerName, 450);
		changeSize.setLayoutParams(internetBtn, 86);
		changeSize.setLayoutParams(centerLayout, 355);
		changeSize.setLayoutParams(routerBtn, 145);
		changeSize.setLayoutParams(centerView, 145);
		changeSize.setLayoutParams(terminalBtn, 86);
		// setLayoutParams returns the size it applied; the terminal count text reuses that value
		// as its text size.
		int size = changeSize.setLayoutParams(terminalCountImg, 32);
		terminalCount.setTextSize(size);
		changeSize.setLayoutParams(upLine, 41);
		changeSize.setLayoutParams(downLine, 41);

		runDay = (TextView) findViewById(R.id.day);
		runHours = (TextView) findViewById(R.id.hours);
		runMin = (TextView) findViewById(R.id.minutes);

		mRouterManager = new RouterManager();
		oneCirceltimer = new Timer();
		oneCirceltask = new refreshTask();
		// Delay 0 runs the first refreshTask at once on the Timer's own thread, then every 50 s.
		oneCirceltimer.schedule(oneCirceltask, 0, ONE_CIRCEL_REFRESH_TIME * 1000 * 10);
	}

	public void searchRouter() {
		// Nothing is queried before mRouterManager exists or while logged out; results arrive
		// through mHandler.
		if (mRouterManager != null && DataCache.getInstance().isLogin()) {
			mRouterManager.routerStatus(mHandler);
		}
	}

	public void refreshContent() {
		RouterMainStatus status = DataCache.getInstance().getmRouterStatus();
		if (status == null) {
			return;
		}
		// This error code from the status ends the session while logged in and skips the UI update
		// for this pass.
		if (status.getErrorCode().equals("31221")
				&& DataCache.getInstance().isLogin()) {
			Toast.makeText(this, R.string.errorcode_31221, Toast.LENGTH_SHORT)
					.show();
			mUserManager.logout();
			DataCache.getInstance().logOut();
			return;
		}
		// The flag is cleared at once so the toast appears only once per change, and base info and
		// Wi-Fi info are fetched again for the new router.
		if (status.isChange_relate_router()) {
			Toast.makeText(
					this,
					this.getString(R.string.tips_relate_router_change)
							+ status.getName(), Toast.LENGTH_LONG).show();
			status.setChange_relate_router(false);
			mRouterManager.routerBaseInfo(mHandler);
			mRouterManager.getWifiInfo(mHandler);
		}
		// An empty router name falls back to the default product string.
		if ("".equals(status.getName())) {
			routerName.setText(R.string.SkyWorth_Router);
		} else {
			// Setting the text only when it differs keeps the view from being reset on every 2 s
			// pass.
			if (!routerName.getText().toString().equals(status.getName())) {
				routerName.setText(status.getName());
			}
		}
		upSpeed.setText(status.getUpload_speed());
		upSpeedKB.setText(status.getUpload_speed_unit());
		downSpeed.setText(status.getDownload_speed());
		downSpeedKB.setText(status.getDownload_speed_unit());
		terminalCount.setText(status.getConnect_terminal());

		runDay.setText(status.getRun_time().getDay());
		runHours.setText(status.getRun_time().getHour());
		runMin.setText(status.getRun_time().getMinute());
		// A newer firmware version than the installed one shows the badge on the system update
		// row.
		if (Util.CompareApkVersion.compare(status.getNew_version(),
				status.getOld_version()) > 0) {
			routerSysUpImg.setVisibility(View.VISIBLE);
		} else {
			routerSysUpImg.setVisibility(View.GONE);
		}
		if (Util.CompareApkVersion.compare(DataCache.getInstance()
				.getmApkVersionItem().version, DataCache.getInstance()
				.getVersionName()) > 0) {
			// The update dialog opens only when the badge changes from hidden to visible, not on
			// every pass while an update is pending.
			if (routerAppUpImg.getVisibility() != View.VISIBLE) {
				CheckApkVersion().show();
			}
			routerAppUpImg.setVisibility(View.VISIBLE);
		} else {
			routerAppUpImg.setVisibility(View.GONE);
		}
		// The badge on the settings button sums up the three row badges: it is hidden only when
		// firmware, app and feedback badges are all hidden.
		if (routerSysUpImg.getVisibility() == View.GONE
				&& routerAppUpImg.getVisibility() == View.GONE
				&& haveFeedbackReply.getVisibility() == View.GONE) {
			setUpImg.setVisibility(View.GONE);
		} else {
			setUpImg.setVisibility(View.VISIBLE);
		}
		reLoadAfterGetRouterBaseInfo(status);
		// The counter is zeroed before the checks, each of which adds one per problem found. Each
		// warnScene call overwrites the banner and warnPlace, so the last matching check wins. For
		// example, a network fault plus an unbound user ends with warnPlace "5" and the unbound
		// message.
		bugCount = 0;
		refreshWiFiClose(status);
		refreshWiFiPasswordBug(status);
		refreshNetworkBug(status);
		refreshStoreStatusBug(status);
		refreshRouterSleepBug(status);
		refreshRouterUnReachable(status);
		refreshRouterConfig();
		refreshNoBind();
		// Only when no check above found a problem does this restore the healthy icons and clear
		// warnPlace to "-1".
		normalScene();
	}

	public void refreshNetworkBug(RouterMainStatus status) {
		if (!status.isIs_network_status_ok()) {
			BitMapUtil.setBitMap(internetBtn, R.mipmap.internet_cicle_warn);
			leftLine.setBackgroundResource(R.color.connet_line_warn_color);
			bugCount++;
			// The WAN link value chooses the code: "0" gives warnPlace "0", "2" gives "10", and
			// any other value gives "1".
			if ("0".equals(status.getWan_link())) {
				warnPlace = "0";
				warnScene(R.string.wan_break);
			} else if ("2".equals(status.getWan_link())) {
				warnPlace = "10";
				warnScene(R.string.internet_config_bug);
			} else {
				warnPlace = "1";
				warnScene(R.string.internet_bug);
			}
			// With no internet, the speed fields filled earlier in refreshContent are zeroed.
			downSpeed.setText("0");
			downSpeedKB.setText("kb/s");
			upSpeed.setText("0");
			upSpeedKB.setText("kb/s");
		} else {
			BitMapUtil.setBitMap(internetBtn, R.mipmap.internet_circle);
			leftLine.setBackgroundResource(R.color.connet_line_color);
		}
	}

	public void refreshRouterSleepBug(RouterMainStatus status) {
		if (status.isRoutersleep()) {
			bugCount++;
			warnPlace = "-2";
			warnScene(R.string.router_sleeping);
		}
	}

	public void refreshWiFiClose(RouterMainStatus status) {
		if (status.isWiFiClosed()) {
			bugCount++;
			// Wi-Fi off is shown with the healthy-style banner instead of the warning one.
			// warnPlace "8" is set after the call.
			healthyScence(R.string.healthy_wifi_closed);
			warnPlace = "8";
		}
	}

	public void refreshStoreStatusBug(RouterMainStatus status) {
		// Storage states map to codes: "0" gives "2", "2" gives "6", "4" gives "9", "10" gives
		// "11" and "11" gives "12". Any other value adds no warning.
		if (status.getStore_status().equals("0")) {
			warnPlace = "2";
			bugCount++;
			warnScene(R.string.router_store_break);
		} else if (status.getStore_status().equals("2")) {
			warnPlace = "6";
			bugCount++;
			warnScene(R.string.router_store_recover);
		} else if (status.getStore_status().equals("4")) {
			warnPlace = "9";
			bugCount++;
			warnScene(R.string.errorcode_31026);
		} else if (status.getStore_status().equals("10")) {
			warnPlace = "11";
			bugCount++;
			warnScene(R.string.router_external_write_protect);
		} else if (status.getStore_status().equals("11")) {
			warnPlace = "12";
			bugCount++;
			warnScene(R.string.router_external_break);
		}
	}

	public void refreshWiFiPasswordBug(RouterMainStatus status) {
		if ((!status.isIs_24g_wifi_pwd_ok()) || (!status.isIs_5g_wifi_pwd_ok())) {
			bugCount++;
			warnPlace = "3";
			// The message depends on which band is wrong: both bad gives the generic message, only
			// 5 GHz bad gives the 5 GHz message, and only 2.4 GHz bad gives the 2.4 GHz message.
			warnScene(!status.isIs_24g_wifi_pwd_ok()
					&& !status.isIs_5g_wifi_pwd_ok() ? R.string.wifi_password_bug
					: !status.isIs_5g_wifi_pwd_ok() ? R.string.wifi_password_bug_5
							: R.string.wifi_password_bug_2);
		}
	}

	public void refreshRouterConfig() {
		boolean has_config;
		// In remote mode the config flag comes from the router status. In local mode it comes from
		// the device info, where a missing device counts as configured and only the string "0"
		// counts as not configured.
		if (DataCache.getInstance().isRemote()) {
			has_config = DataCache.getInstance().getmRouterStatus()
					.isHas_config();
		} else {
			Deviceinfo device = DataCache.getInstance().getDeviceinfo();
			has_config = device == null || !"0".equals(device.getHas_config());
		}
		if (!has_config) {
			warnPlace = "7";
			bugCount++;
			warnScene(R.string.router_no_config);
		}
	}

	public void refreshRouterUnReachable(RouterMainStatus status) {
		// An unreachable router is reported only in remote mode.
		if (status.isIs_router_unreachable()
				&& DataCache.getInstance().isRemote()) {
			warnPlace = "4";
			bugCount++;
			warnScene(R.string.router_unreachable);
		}
	}

	public void refreshNoBind() {
		if (DataCache.getInstance().userType() == Constants.NO_BIND_USER) {
			warnPlace = "5";
			bugCount++;
			warnScene(R.string.router_no_bind);
		}
	}

	public void warnScene(int warnMsgId) {
		// Any exception while switching to the warning look is swallowed, so a failed image load
		// cannot stop the rest of refreshContent.
		try {
			BitMapUtil.setBitMap(routerWarnImg, R.mipmap.router_warn_img);
			routerWarnImg.setVisibility(View.VISIBLE);
			BitMapUtil.setBitMap(outsideCircle, R.mipmap.outside_circle_warn_img);
			upSpeedLayout.setVisibility(View.GONE);
			downSpeedLayout.setVisibility(View.GONE);
			warnTips.setVisibility(View.VISIBLE);
			warnTips.setText(warnMsgId);
		} catch (Exception e) {
		}
	}

	public void normalScene() {
		// Returns when any check counted a problem, so the warning look set earlier stays on
		// screen.
		if (bugCount != 0)
			return;
		try {
			warnPlace = "-1";
			// The speed layouts are restored only for models that have a speed readout; see
			// initRouterOne.
			if (!"RN340".equals(DataCache.getInstance().getmRouterStatus()
					.getModel())
					&& !"Router 1200S".equals(DataCache.getInstance()
							.getmRouterStatus().getModel())) {
				upSpeedLayout.setVisibility(View.VISIBLE);
				downSpeedLayout.setVisibility(View.VISIBLE);
			}
			warnTips.setVisibility(View.GONE);
			routerWarnImg.setVisibility(View.GONE);
			BitMapUtil.setBitMap(internetBtn, R.mipmap.internet_circle);
			leftLine.setBackgroundResource(R.color.connet_line_color);
			BitMapUtil.setBitMap(terminalBtn, R.mipmap.terminal_circle);
			BitMapUtil.setBitMap(terminalCountImg, R.mipmap.terminal_count);
			rightLine.setBackgroundResource(R.color.connet_line_color);
			BitMapUtil.setBitMap(outsideCircle, R.mipmap.outside_circle_img);
		} catch (Exception e) {

		}
	}

	public void healthyScence(int warnMsgId) {
		try {
			BitMapUtil.setBitMap(routerWarnImg, R.mipmap.router_healthy_img);
			routerWarnImg.setVisibility(View.VISIBLE);
			BitMapUtil.setBitMap(outsideCircle,
					R.mipmap.outside_circle_heakthy_img);
			upSpeedLayout.setVisibility(View.GONE);
			downSpeedLayout.setVisibility(View.GONE);
			warnTips.setVisibility(View.VISIBLE);
			warnTips.setText(warnMsgId);
			// Its only caller raises bugCount from 0 to 1 just before this, as the first check in
			// refreshContent, so the internet and terminal icons get reset to normal here. Later
			// checks may switch them to warning again.
			if (bugCount == 1) {
				BitMapUtil.setBitMap(internetBtn, R.mipmap.internet_circle);
				leftLine.setBackgroundResource(R.color.connet_line_color);
				BitMapUtil.setBitMap(terminalBtn, R.mipmap.terminal_circle);
				BitMapUtil.setBitMap(terminalCountImg, R.mipmap.terminal_count);
				rightLine.setBackgroundResource(R.color.connet_line_color);
			}
		} catch (Exception e) {

		}
	}

	// **路由器上半布局结束**//

	// **路由器下半布局**//
	public void initRouterTwo() {
		setBtn = (ImageView) findViewById(R.id.router_set_manager);
		appBtn = (ImageView) findViewById(R.id.router_app_manager);
		routerTerminalBtn = (ImageView) findViewById(R.id.router_terminal_manager);
		toolBtn = (ImageView) findViewById(R.id.router_tool);
		setUpImg = (TextView) findViewById(R.id.set_update_img);

		setBtn.setOnClickListener(new TwoonClicklistenerImpl());
		appBtn.setOnClickListener(new TwoonClicklistenerImpl());
		routerTerminalBtn.setOnClickListener(new TwoonClicklistenerImpl());
		toolBtn.setOnClickListener(new TwoonClicklistenerImpl());
	}

	// **路由器下半布局结束**//

	// **定时开启线程获取值**//
	public void timerCancel() {
		// Stops both loops: the pending 2 s UI message and the 50 s Timer. A cancelled Timer
		// cannot be scheduled again.
		mHandler.removeMessages(REFRESH_UI);
		if (oneCirceltimer != null) {
			oneCirceltimer.cancel();
		}
	}

	// **定时开启线程获取值结束**//

	// *Handle监听事件**//
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_RIGHT_SLIDER_LAYOUT:
				openRightSlider();
				break;
			// Each REFRESH_UI redraws, then queues the next one 2000 ms later, keeping the loop
			// going until timerCancel removes it.
			case REFRESH_UI:
				checkLoginState();
				mHandler.sendEmptyMessageDelayed(REFRESH_UI, 2000);
				break;
			case CLOSE_RIGHT_MENU:
				closeRightSlider();
				break;
			// Wi-Fi info and feedback-count responses from the HTTP layer arrive here by these
			// message codes.
			case 35:// wifi 信息响应
				HandleGetWifiInfoRes(msg);
				break;
			case 205:// 反馈未读数量响应
				HandleQueryFeedbacknoFirstReadNumRes(msg);
				break;
			}

			super.handleMessage(msg);
		}
	};

	// **开启的任务**//
	private class refreshTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. The app-version check is skipped only on the very first
			// run, because mRefreshCount is at least 1 at the start of every later run.
			if (mRefreshCount > 0) {
				CheckNewApp();
			}
			if (DataCache.getInstance().isLogin()) {
				boolean needSearch = false;
				if (DataCache.getInstance().isRemote()) {
					// Remote mode spaces searches out. On Wi-Fi a search happens whenever the
					// count is a multiple of 6, so every 6 runs (300 s). Otherwise it waits until
					// the count reaches 12, so every 12 runs (600 s).
					if ((NetworkStatus.isWifi(MainActivity.this) && mRefreshCount % 6 == 0)
							|| mRefreshCount >= 12) {
						needSearch = true;
					}
				} else {
					// Local mode searches on every run. Wi-Fi info is re-requested once the count
					// exceeds 12, unless the router is asleep. After a reset to 0 and the ++
					// below, the next request comes 13 runs later.
					if (mGetWifiMessageCount > 12
							&& !DataCache.getInstance().getmRouterStatus()
									.isRoutersleep()) {
						mRouterManager.getWifiInfo(mHandler);
						mGetWifiMessageCount = 0;
					}
					needSearch = true;
				}
				if (needSearch) {
					searchRouter();
					// Resetting here and incrementing below leaves the count at 1 after each
					// search run.
					mRefreshCount = 0;
				}

			}
			mRefreshCount++;
			mGetWifiMessageCount++;
			// Requests a garbage collection at the end of every run.
			System.gc();
		}
	}

	// **开启的任务**//

	// **下载图标任务**///
	public class RouterIconDownloadTask extends TimerTask {
		@Override
		public void run() {
			// Posts message 21 to mHandler only when the download reports success.
			if (RouterIconDownload.download()) {
				mHandler.sendEmptyMessage(21);
			}
		}
	}

	// **下载图标任务**///

	// *Handle监听事件结束**//

	// *路由器上半布局按钮监听**//
	private class ONEOnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The first tap while the slider is open only closes it. Otherwise startLogin may send
			// the user elsewhere and cancel the tap.
			if (rightSliderOpen()) {
				closeRightSlider();
				return;
			} else if (!startLogin()) {
				return;
			}
			Intent intent = new Intent();
			switch (v.getId()) {
			// Codes "4", "5", "7" and a sleeping router are already handled inside startLogin, so
			// only the remaining codes are dispatched here. "2" opens the format screen for a
			// result, and the others open a settings screen or show a toast.
			case R.id.router_warn_img:
				if (warnPlace.equals("0")) {
					myToast.setText(R.string.wan_break_tips);
					myToast.start();
				} else if (warnPlace.equals("1")) {
					intent.setClass(MainActivity.this, InternetSet.class);
					startActivity(intent);
				} else if (warnPlace.equals("2")) {
					intent.setClass(MainActivity.this, RouterFormat.class);
					startActivityForResult(intent, REFRESH_INTERFACE);
				} else if (warnPlace.equals("3")) {
					intent.setClass(MainActivity.this, WiFiSet.class);
					startActivity(intent);
				} else if (warnPlace.equals("6")) {
					myToast.setText(R.string.router_store_recover);
					myToast.start();
				} else if (warnPlace.equals("9")) {
					myToast.setText(R.string.errorcode_31026);
					myToast.start();
				} else if (warnPlace.equals("8")) {
					myToast.setText(R.string.tips_wifi_close_plan);
					myToast.start();
				} else if (warnPlace.equals("10")) {
					myToast.setText(R.string.internet_config_bug);
					myToast.start();
				} else if (warnPlace.equals("11")) {
					myToast.setText(R.string.router_external_write_protect);
					myToast.start();
				} else if (warnPlace.equals("12")) {
					myToast.setText(R.string.router_external_break);
					myToast.start();
				}
				break;
			case R.id.router:
				intent.setClass(MainActivity.this, RouterStatus.class);
				startActivityForResult(intent, REFRESH_INTERFACE);
				break;
			case R.id.internet:
				// With a known status reporting no WAN, tapping the internet icon does nothing.
				if (DataCache.getInstance().getmRouterStatus() != null
						&& !DataCache.getInstance().getmRouterStatus()
								.isHas_wan()) {
					return;
				}
				intent.setClass(MainActivity.this, InternetSet.class);
				startActivityForResult(intent, REFRESH_INTERFACE);
				break;
			case R.id.terminal:
				intent.setClass(MainActivity.this, TerminalManager.class);
				startActivityForResult(intent, REFRESH_INTERFACE);
				break;
			default:
				break;
			}

		}
	}

	// *路由器上半布局按钮监听结束**//

	// *路由器下半布局按钮监听**//
	private class TwoonClicklistenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (rightSliderOpen()) {
				closeRightSlider();
				return;
			}
			Intent intent = new Intent();
			// Same gate as the upper buttons: close the slider first, then require login, config,
			// binding and an awake, reachable router.
			if (!startLogin()) {
				return;
			}
			switch (v.getId()) {
			case R.id.router_set_manager:
				intent.setClass(MainActivity.this, RouterSetting.class);
				startActivity(intent);
				break;
			case R.id.router_app_manager:
				intent.setClass(MainActivity.this, AppManager.class);
				startActivity(intent);
				break;
			case R.id.router_terminal_manager:
				intent.setClass(MainActivity.this, TerminalManager.class);
				startActivityForResult(intent, REFRESH_INTERFACE);
				break;
			case R.id.router_tool:
				Intent intentTool = new Intent(MainActivity.this,
						ToolActivity.class);
				startActivity(intentTool);
				break;
			default:
				break;
			}
		}
	}

	// *路由器下半布局按钮监听**//

	// *获取wifi网络信息响应处理**//
	public void HandleGetWifiInfoRes(Message msg) {
		if (msg.obj == null) {
			return;
		}
		GetWifiInfoResponse response = (GetWifiInfoResponse) msg.obj;
		// Only a 200 response updates the cached Wi-Fi; other status codes are ignored.
		if (response.getStatusCode() == 200) {
			DataCache.getInstance().setCurrentWiFi(response);
		}
	}

	// *获取回复数量处理**//
	public void HandleQueryFeedbacknoFirstReadNumRes(Message msg) {
		if (msg.obj == null) {
			return;
		}
		QueryFeedbackNoFirstReadNumResponse response = (QueryFeedbackNoFirstReadNumResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			// A null or "0" unread count hides the badge. Any other value is shown as given, and
			// refreshContent then lights the settings badge.
			if (response.getNoFirstReadNum() != null
					&& !response.getNoFirstReadNum().equals("0")) {
				haveFeedbackReply.setVisibility(View.VISIBLE);
				haveFeedbackReply.setText(response.getNoFirstReadNum());
			} else {
				haveFeedbackReply.setVisibility(View.GONE);
			}
		}
	}

	// **login界面和UserInfoDetails回传的处理**/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// After login the router is queried for the new account and the previous user's portrait
		// is dropped.
		case LOGIN_ACTIVITY_RESULT:
			searchRouter();
			clearUserBitmap();
			break;
		// Returning from any child screen redraws at once, searches again and clears the feedback
		// badge until the next count response.
		case REFRESH_INTERFACE:
			refreshContent();
			searchRouter();
			haveFeedbackReply.setText("0");
			haveFeedbackReply.setVisibility(View.GONE);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// **login界面和UserInfoDetails界面回传的处理结束**/

	// *当用户按下的是back键 会询问下用户是否需要退出app*//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the loading view first, then the slider. Only when neither is open does
			// it show the exit confirmation, and that case still goes on to super.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			} else if (rightSliderOpen()) {
				closeRightSlider();
				return false;
			} else {
				onCreateSafeExitDialog(false).show();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// *当用户按下的是back键 会询问下用户是否需要退出app结束*//

	// **************设置界面************//
	// **初始化设置及跳转监听**//

	public void initSet() {
		firstSetLayout = (LinearLayout) findViewById(R.id.first_set_layout);
		wifiSet = (RelativeLayout) findViewById(R.id.wifi_set_layout);
		intentSet = (RelativeLayout) findViewById(R.id.intent_set_layout);
		homeAccount = (RelativeLayout) findViewById(R.id.home_account_layout);
		modifyAPwd = (RelativeLayout) findViewById(R.id.modify_admin_pwd_layout);
		routerSysUP = (RelativeLayout) findViewById(R.id.sys_update_layout);
		routerSysUpImg = (TextView) findViewById(R.id.have_update_img);
		routerAppUpImg = (TextView) findViewById(R.id.have_phone_update_img);
		phoneUP = (RelativeLayout) findViewById(R.id.phone_update_layout);
		userFeedback = (RelativeLayout) findViewById(R.id.user_back_layout);
		haveFeedbackReply = (TextView) findViewById(R.id.have_reply_count);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.delete_cache_layout);
		clearCacheLength = (TextView) findViewById(R.id.clear_cache);
		about = (RelativeLayout) findViewById(R.id.about_layout);
		logoutBtn = (Button) findViewById(R.id.safe_logout);

		wifiSet.setOnClickListener(new OnClickListenerImpl());
		intentSet.setOnClickListener(new OnClickListenerImpl());
		homeAccount.setOnClickListener(new OnClickListenerImpl());
		modifyAPwd.setOnClickListener(new OnClickListenerImpl());
		routerSysUP.setOnClickListener(new OnClickListenerImpl());
		phoneUP.setOnClickListener(new OnClickListenerImpl());
		userFeedback.setOnClickListener(new OnClickListenerImpl());
		clearCacheLayout.setOnClickListener(new OnClickListenerImpl());
		about.setOnClickListener(new OnClickListenerImpl());
		logoutBtn.setOnClickListener(new OnClickListenerImpl());
		mUserManager = new UserManager();
	}

	// **初始化设置及跳转监听**//
	public void reLoadAfterGetRouterBaseInfo(RouterMainStatus status) {
		// 根据是否有外网来设置linearlayout的高度
		if (status != null && status.isHas_wan()) {
			// With a WAN port the first settings group is two rows tall and shows the internet
			// row. Without one it shrinks to one row and hides it.
			changeSize.changeViewHeight(firstSetLayout, (int) getResources()
					.getDimension(R.dimen.set_item_height) * 2);
			intentSet.setVisibility(View.VISIBLE);
		} else {
			changeSize.changeViewHeight(firstSetLayout, (int) getResources()
					.getDimension(R.dimen.set_item_height));
			intentSet.setVisibility(View.GONE);
		}
	}

	// **一些跳转监听事件**//
	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.wifi_set_layout:
				if (startLogin()) {
					intent.setClass(MainActivity.this, WiFiSet.class);
					startActivityForResult(intent, REFRESH_INTERFACE);
				}
				break;
			case R.id.intent_set_layout:
				if (startLogin()) {
					intent.setClass(MainActivity.this, InternetSet.class);
					startActivityForResult(intent, REFRESH_INTERFACE);
				}
				break;
			case R.id.home_account_layout:
				// The account screen needs only a login plus config and binding. It skips the
				// sleep and unreachable checks of startLogin.
				if (startOnlyLogin()) {
					if (!routerHasNoConfig())
						return;
					if (!noBindUser())
						return;
					intent.setClass(MainActivity.this, SkyAccount.class);
					startActivity(intent);
				}
				break;
			case R.id.modify_admin_pwd_layout:
				if (startLogin()) {
					intent.setClass(MainActivity.this,
							ModifyAdminPassword.class);
					startActivity(intent);
				}
				break;
			case R.id.phone_update_layout:
				intent.setClass(MainActivity.this, RouterAppUpdate.class);
				startActivity(intent);
				break;
			case R.id.safe_logout:
				onCreateSafeExitDialog(true).show();
				break;
			case R.id.sys_update_layout:
				if (startLogin()) {
					intent.setClass(MainActivity.this, RouterSysUpdate.class);
					startActivity(intent);
				}
				break;
			case R.id.user_back_layout:
				if (startOnlyLogin()) {
					if (!routerHasNoConfig())
						return;
					intent.setClass(MainActivity.this, Feedback.class);
					// Passes the current badge text, which is "0" after a child screen returns, to
					// the feedback screen.
					intent.putExtra("haveReply", haveFeedbackReply.getText()
							.toString());
					startActivityForResult(intent, REFRESH_INTERFACE);
				}
				break;
			case R.id.delete_cache_layout:
				// The label equals this exact text only when it was last written with a zero size,
				// by openRightSlider or by a finished clear. Then a toast replaces the confirm
				// dialog.
				if (clearCacheLength
						.getText()
						.toString()
						.equals(getString(R.string.tips_clear_cache)
								+ "(0.0MB)")) {
					myToast.setText(R.string.tips_no_cache);
					myToast.start();
					return;
				}
				clearCacheDialog().show();
				break;
			case R.id.about_layout:
				intent.setClass(MainActivity.this, About.class);
				startActivity(intent);
				break;
			}

		}

	}

	// **一些跳转监听事件结束**//
	// **用于打开右边拉动菜单**//
	public void openRightSlider() {

		// Totals the sizes of the default download folder and the cache folder; a folder that does
		// not exist adds 0.
		if (DataCache.getInstance().getConfig().getDefaultPath() != null) {
			File file = new File(DataCache.getInstance()
					.getConfig().getDefaultDownloadPath());
			File cacheFile = new File(DataCache.getInstance()
					.getConfig().getCachePath());

			long fileSize = 0;
			if (file.exists()) {
				fileSize = FileSizeHelper.getFolderSize(file);
			}
			if (cacheFile.exists()) {
				fileSize += FileSizeHelper.getFolderSize(cacheFile);
			}

			// A non-zero total is shown as " (size)" with a leading space. Zero uses "(0.0MB)"
			// without the space, which is the exact form the clear-cache click compares against.
			if (fileSize != 0) {

				clearCacheLength.setText(getResources().getString(
						R.string.tips_clear_cache)
						+ " ("
						+ FileTool.convertStorage(fileSize) + ")");
			} else {
				clearCacheLength.setText(getResources().getString(
						R.string.tips_clear_cache)
						+ "(0.0MB)");
			}
		}
	}

	// **用于打开右边拉动菜单结束**//
	// *是否已经打开了右边拉动菜单*//
	public boolean rightSliderOpen() {
		return rightSliderLayout.isOpen();
	}

	// *关闭右边拉动菜单*//
	public void closeRightSlider() {
		rightSliderLayout.close();
	}

	// *关闭右边拉动菜单结束*//
	// **************弹出对话框**********//
	// **用于判断路由器有木有配置**//
	public boolean routerHasNoConfig() {

		// Returns false and opens the guide for a result when the last refresh flagged the router
		// as not configured ("7"); true otherwise.
		if (warnPlace.equals("7")) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, Guide.class);
			startActivityForResult(intent, REFRESH_INTERFACE);
			return false;
		}
		return true;
	}

	// **判断用户类型**//
	public boolean noBindUser() {
		// For an unbound user ("5"), it searches the router again, then shows the bind dialog if
		// device info is cached, or a toast if not. It returns false in both cases.
		if (warnPlace.equals("5")) {
			searchRouter();
			// bindDialog reads the router name from this device info, so the dialog is only built
			// when it is present.
			if (DataCache.getInstance().getDeviceinfo() != null)
				bindDialog().show();
			else {
				myToast.setText(R.string.tips_no_can_bind_router);
				myToast.start();
			}
			return false;
		}
		return true;
	}

	// **用于判断是否登录**//
	public boolean startLogin() {
		Intent intent = new Intent();
		// The checks run in this order: config, login, binding, then sleep and reachability. The
		// first failure takes over the tap and returns false.
		if (!routerHasNoConfig())
			return false;
		if (!DataCache.getInstance().isLogin()) {
			turnToLogin();
			return false;
		}
		if (!noBindUser())
			return false;
		// A sleeping router sends the user to the sleep/wake screen for a result instead of the
		// target screen.
		if (DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
			intent.setClass(MainActivity.this, RouterSleepOrWake.class);
			startActivityForResult(intent, REFRESH_INTERFACE);
			return false;
		} else {
			// For an unreachable router ("4"), another search is started and a toast is shown.
			if (warnPlace.equals("4")) {
				searchRouter();
				myToast.setText(R.string.router_unreachable);
				myToast.start();
				return false;
			}
		}
		return true;
	}

	/** 判断是否能登录，不需要设备是否可以连接 **/
	public boolean startOnlyLogin() {
		// Checks only the session, with none of the router-state checks of startLogin.
		if (!DataCache.getInstance().isLogin()) {
			turnToLogin();
			return false;
		}
		return true;
	}

	// **用于判断是否登录结束**//
	// *安全退出提示框*//
	public void startLoginPage() {
		// Same as turnToLogin, with a slide animation.
		turnToLogin();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public Dialog clearCacheDialog() {
		CustomDialog.Builder b = new CustomDialog.Builder(MainActivity.this);
		b.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_clear_cache_confirm)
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
								// Deletes the cache folder and the default download folder, the
								// same two folders whose sizes openRightSlider adds up.
								FileTool.DeleteFile(DataCache.getInstance()
										.getConfig().getCachePath());
								FileTool.DeleteFile(DataCache.getInstance()
										.getConfig().getDefaultDownloadPath());
								Toast.makeText(MainActivity.this,
										R.string.tips_clear_cache_finish,
										Toast.LENGTH_SHORT).show();
								// Writes the zero form of the label so a second tap shows the "no
								// cache" toast instead of another dialog.
								clearCacheLength.setText(getString(
										R.string.tips_clear_cache)
										+ "(0.0MB)");
								dialog.dismiss();
							}
						});
		return b.create();
	}

	public Dialog onCreateSafeExitDialog(final boolean isSafeExit) {
		CustomDialog.Builder b = new CustomDialog.Builder(this);
		b.setTitle(
				isSafeExit ? R.string.tips_logout_account : R.string.tips_exit)
				.setMessage(
						isSafeExit ? R.string.tips_logout_account_confirm
								: R.string.tips_exit_confirm)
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
								// Logout cancels pending HTTP requests, logs out of the user
								// manager and the cache, and installs a fresh router status before
								// opening Login. The other branch exits the whole app.
								if (isSafeExit) {
									FmsAbstractHttpClient
											.removeALlPrevReq();
									mUserManager.logout();
									DataCache.getInstance().logOut();
									DataCache.getInstance().setmRouterStatus(
											new RouterMainStatus());
									startLoginPage();
								} else {
									exitApp();
								}
								dialog.dismiss();
							}
						});
		return b.create();
	}

	public void exitApp() {
		// Stops both refresh loops before the cached search file is deleted and the cache closes
		// the app.
		timerCancel();
		Database.getInstance().deleteSearchFile();
		DataCache.getInstance().exitApp();
	}

	// *检查新版本对话框*//
	public Dialog CheckApkVersion() {
		CustomDialog.Builder b = new CustomDialog.Builder(this);
		b.setTitle(R.string.tips_update)
				.setMessage(R.string.tips_update_confirm)
				.setPositiveButton(R.string.tips_go_to_upgrade,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(MainActivity.this,
										RouterAppUpdate.class);
								// Level "0" marks a forced upgrade: the update screen gets the
								// "upgrade" flag.
								if ("0".equals(DataCache
										.getInstance().getmApkVersionItem().level)) {
									intent.putExtra("upgrade", true);
								}
								startActivity(intent);
								dialog.dismiss();
							}
						});
		// For a forced upgrade, the negative button exits the app instead of just closing the
		// dialog.
		if ("0".equals(DataCache.getInstance()
				.getmApkVersionItem().level)) {
			b.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
							dialog.dismiss();
						}
					});
		} else {
			b.setNegativeButton(R.string.tips_not_to_upgrade,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		Dialog mDialog = b.create();
		// For a forced upgrade, the dialog cannot be dismissed with back or an outside tap either.
		if ("0".equals(DataCache.getInstance()
				.getmApkVersionItem().level)) {
			mDialog.setCancelable(false);
		}
		return mDialog;
	}

	// *检查新版本对话框结束*//
	// *绑定确认对话框*//
	public Dialog bindDialog() {
		CustomDialog.Builder b = new CustomDialog.Builder(this);
		// Puts the cached router name in place of the literal "SkyRouterName" token in the
		// message. This needs non-null device info, which noBindUser checks before calling.
		String message = getString(R.string.tips_bind_confirm).replace(
				"SkyRouterName",
				DataCache.getInstance().getDeviceinfo().getRouter_name());
		b.setTitle(R.string.tips_bind)
				.setMessage(message)
				.setPositiveButton(R.string.bind,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(MainActivity.this,
										Bind.class);
								startActivity(intent);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.tips_bind_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return b.create();
	}

	// *绑定确认对话框结束*//

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to the screen, the portrait and the header are refreshed at once instead of
		// waiting for the next 2 s pass.
		setUploadBitMap();
		checkLoginState();
	}

	@Override
	protected void onDestroy() {
		timerCancel();
		// Stops both loops first, then swaps in an empty layout and requests a garbage collection
		// before the activity is torn down.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
