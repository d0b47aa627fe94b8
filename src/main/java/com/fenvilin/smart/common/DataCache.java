/*
 * Holds the app's process-wide state in one lazily created instance: the logged-in user, the
 * discovered router's device info and status, the app and terminal lists, the current Wi-Fi
 * settings and the list of open activities. Router and cloud responses are merged into this state
 * by the update and add methods, which fill absent fields with defaults and mostly keep earlier
 * values where a response field is null. User type, remote access and the API base URL are
 * recomputed on every call from the user info, device info and the context passed to setConText.
 * Icon lookups read cached files and queue background downloads when a file is missing, returning
 * null until it arrives.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.entity.ApkVersionItem;
import com.fenvilin.smart.entity.AppInfo;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.CurrentWiFi;
import com.fenvilin.smart.entity.RouterMainStatus;
import com.fenvilin.smart.entity.TerminalInfo;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.http.message.GetWifiInfoResponse;
import com.fenvilin.smart.http.message.RouterBaseInfoResponse;
import com.fenvilin.smart.http.message.RouterStatusResponse;
import com.fenvilin.smart.service.Deviceinfo;
import com.fenvilin.smart.service.DownloadIconService;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DataCache {
	/**
	 * The single shared instance, created on the first getInstance call and never replaced
	 * afterwards.
	 */
	private static DataCache mCache;
	/**
	 * Context used for every network, Wi-Fi and package lookup; it stays null until setConText is
	 * called.
	 */
	private Context conText;
	/**
	 * 备份的图片目录，备份路由器路径+usb_id
	 */
	private String albumBackupPath = "";
	/**
	 * Kept separately from mUserInfo, so logging out or replacing the current user leaves it
	 * unchanged.
	 */
	private UserInfo mLastLoginUser;

	
	/**
	 * Private, so the only way to get an instance is getInstance; the activity list is created
	 * here and is empty until addActivity is called.
	 */
	private DataCache() {
		setmActiveActivity(new ArrayList<Activity>());
	}
	/**
	 * Open activities in the order they were added; exitApp finishes each of them.
	 */
	private List<Activity> mActiveActivity;
	/**
	 * USB id of the disk that the current album backup path was found on; findAlbumBackupPath
	 * compares the router's reported USB id against it to notice a disk change.
	 */
	private String mCurrentBackupUSB_id ="";//当前路由器备份USB的路径
	/**
	 * Starts as DISCONNECTED and changes only through setWifiConnected; nothing in this class
	 * reads it.
	 */
	private NetworkInfo.State wifiConnected = NetworkInfo.State.DISCONNECTED;	
	
	/**
	 * The token counts as valid only while the login time plus TTL×1000 is later than TimeUtil's
	 * current time. If the account is null or the user is not logged in, lastTime stays 0 and the
	 * result is false. For example, loginTime 1,000,000 with TTL 3600 gives 4,600,000, so the
	 * token is valid until the current time reaches that value.
	 */
	public boolean isValidToken(){
		long lastTime = 0;
		if(mUserInfo.getAccount() != null && mUserInfo.isLogined()){
			lastTime = mUserInfo.getLoginTime() + mUserInfo.getTTL()*1000;
		}
		if (lastTime > TimeUtil.getCurrentTimeMS()){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Returns an empty string rather than a possibly stale token once the user is marked logged
	 * out.
	 */
	public String getToken() {
		if (getInstance().getUserInfo().isLogined()) {
			return getInstance().getUserInfo().getToken();
		} else {
			return "";
		}
	}

	/**
	 * Portrait file for the current account under the icons folder, for example account "u1" gives
	 * iconsPath/u1.jpg.
	 */
	public String portraitPath() {
		return mConfig.getIconsPath()
				+ File.separator + mUserInfo.getAccount() + ".jpg";
	}
	
	public String portraitPath(String name){
		return mConfig.getIconsPath()
				+ File.separator + name + ".jpg";
	}
	
	/**
	 * Returns an empty string until updateRouterStatus(RouterBaseInfoResponse) has set a model;
	 * otherwise the path is DefaultPath/RouterIcon/<model>.png.
	 */
	public String routerIocnPath() {
		if (mRouterStatus.getModel() == null) {
			return "";
		}
		return mConfig.getDefaultPath() + File.separator + "RouterIcon"
				+ File.separator + mRouterStatus.getModel() + ".png";
	}

	public Context getConText() {
		return conText;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}
	
	public  UserInfo getLastLoginUserInfo() {
		return mLastLoginUser;
	};

	public void setLastLoginUserInfo(UserInfo userInfo) {
		mLastLoginUser = userInfo;
	};
	
	
	public void setUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public void setConText(Context conText) {
		this.conText = conText;
	}

	/**
	 * A logged-in flag alone is not enough; with no network the user is treated as not logged in,
	 * and every method built on this one (userType, isRemote, getAPIHttpURL) follows.
	 */
	public boolean isLogin() {
		if (!NetworkStatus.hasNetwork(conText))
			return false;
		if (mUserInfo.isLogined())
			return true;
		else
			return false;
	}

	/**
	 * Chooses between the router's own entry point and the cloud HTTPS base. Not logged in gives
	 * null. Logged in with no device info gives the cloud base. Admins get the device's sys entry.
	 * Unbound users get the cloud base. A bound user gets the device entry only when the router
	 * MAC matches the device's MAC, and the cloud base when the MACs differ. A bound user with a
	 * null router MAC falls through to null.
	 */
	public String getAPIHttpURL() {
		if (isLogin()) {
			if (mDeviceinfo == null) {
				return getConfig().getSkyHomeHttps();
			}
			if (mUserInfo.isAdmin()) {
				if (mDeviceinfo != null)
					return mDeviceinfo.getSysEntry();
				else
					return null;
			} else if (userType() == Constants.NO_BIND_USER) {
				return getConfig().getSkyHomeHttps();
			} else {
				// Any exception while comparing MACs falls back to the cloud base instead of
				// propagating.
				try {
					if (mUserInfo.getRouter_mac() != null
							&& !mUserInfo.getRouter_mac().equals(
									mDeviceinfo.getMacAddress())) {
						return getConfig().getSkyHomeHttps();
					} else if (mUserInfo.getRouter_mac() != null
							&& mUserInfo.getRouter_mac().equals(
									mDeviceinfo.getMacAddress())) {
						return mDeviceinfo.getSysEntry();
					}
				} catch (Exception e) {
					return getConfig().getSkyHomeHttps();
				}
			}
		}
		return null;
	}

	/**
	 * Mirrors getAPIHttpURL. Access is local (false) for admins and for bound users whose router
	 * MAC equals the found device's MAC. It is remote (true) for unbound users, when no device is
	 * known, or when the MACs differ. Not being logged in also yields false.
	 */
	public boolean isRemote() {
		if (isLogin()) {
			if (mUserInfo.isAdmin()) {
				return false;
			} else if (userType() == Constants.NO_BIND_USER) {
				return true;
			} else if (mDeviceinfo == null) {
				return true;

			} else if (mUserInfo.getRouter_mac() == null
					|| !mUserInfo.getRouter_mac().equals(
							mDeviceinfo.getMacAddress())) {
				return true;
			} else if (mUserInfo.getRouter_mac() != null
					&& mUserInfo.getRouter_mac().equals(
							mDeviceinfo.getMacAddress())) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Checked in order: admin, then bound (non-empty router MAC), then unbound. Any failure of
	 * isLogin, including having no network, gives NO_LOGIN_USER.
	 */
	public int userType() {
		if (isLogin()) {
			if (mUserInfo.isAdmin())
				return Constants.ADMIN_LOGIN_USER;
			else if (mUserInfo.getRouter_mac() != null
					&& !mUserInfo.getRouter_mac().equals(""))
				return Constants.BIND_LOGIN_USER;
			else
				return Constants.NO_BIND_USER;
		} else {
			return Constants.NO_LOGIN_USER;
		}
	}

	/**
	 * Lazy creation inside a synchronized static method, so two threads cannot each create an
	 * instance.
	 */
	public synchronized static DataCache getInstance() {
		if (mCache == null) {
			mCache = new DataCache();
		}
		return mCache;
	}

	/**
	 * Wi-Fi, 2G or 3G are the network types accepted; any other type returns false.
	 */
	public boolean canAccessRouter() {
		if (NetworkStatus.isWifi(conText) || NetworkStatus.is2G(conText)
				|| NetworkStatus.is3G(conText)) {
			return true;
		}
		return false;
	}

	/**
	 * Cloud access needs all three conditions: an accepted network type, a logged-in user, and an
	 * unexpired token per isValidToken.
	 */
	public boolean canAccessService() {
		if (!NetworkStatus.isWifi(conText) && !NetworkStatus.is2G(conText)
				&& !NetworkStatus.is3G(conText)) {
			return false;
		}
		if (!mUserInfo.isLogined()) {
			return false;
		}
		if (!isValidToken()) {
			Log.i("SmartRouter", "can't access cloud resource!");
			return false;
		}
		return true;
	}

	public boolean isWiFi() {
		return NetworkStatus.isWifi(conText);
	}

	public void setConfig(Configuration config) {
		mConfig = config;
	}

	public Configuration getConfig() {
		return mConfig;
	}

	public Deviceinfo getDeviceinfo() {
		return mDeviceinfo;
	}

	public void setDeviceinfo(Deviceinfo mDeviceinfo) {
		this.mDeviceinfo = mDeviceinfo;
	}

	/**
	 * Records the logout in the local database before clearing the in-memory flags; when the user
	 * is not logged in, nothing happens.
	 */
	public void logOut() {
		if (mUserInfo.isLogined()) {
			Database.getInstance().userLogout(getUserInfo().getAccount());
			mUserInfo.setLogout(true);
			mUserInfo.setLogined(false);
			mUserInfo.setAdmin(false);
		}
	}
	
	public void setOffLine(){
		mUserInfo.setLogined(false);
	}
	
	/**
	 * Marks the user online again only when a token is still held; a null token leaves the user
	 * offline.
	 */
	public void setOnLine(){
		if(getInstance().getUserInfo().getToken()!=null){
			mUserInfo.setLogined(true);
		}
	}

	private Deviceinfo mDeviceinfo;
	/**
	 * Built when the instance is created, from the context field's value at that point; setConfig
	 * replaces it.
	 */
	private Configuration mConfig = new Configuration(conText);
	/**
	 * Starts as a not-logged-in user, so the login checks can read it before any setUserInfo call.
	 */
	private UserInfo mUserInfo=new UserInfo(false);
	// 所有app列表
	private LinkedHashMap<String, AppInfo> appList = new LinkedHashMap<String, AppInfo>();
	private List<TerminalInfo> terminalList = new ArrayList<TerminalInfo>();

	/**
	 * Merges a status response into mRouterStatus. Most fields are copied only when non-null, but
	 * usb_id is always overwritten, even with null. The step ends with findAlbumBackupPath, which
	 * reads the stored store status, so a store status must have been set by this or an earlier
	 * response.
	 */
	public void updateRouterStatus(RouterStatusResponse mRouterStatusResonse) {
		if (mRouterStatusResonse.getName() != null)
			mRouterStatus.setName(mRouterStatusResonse.getName());
		if (mRouterStatusResonse.getOld_version() != null)
			mRouterStatus.setOld_version(mRouterStatusResonse.getOld_version());
		if (mRouterStatusResonse.getNew_version() != null)
			mRouterStatus.setNew_version(mRouterStatusResonse.getNew_version());
		// The related-router flag is raised when the stored MAC is something other than "0" and
		// the new MAC differs. It is never cleared here, and a stored "0" never triggers it.
		if (mRouterStatusResonse.getMac() != null) {
			if(!"0".equals(mRouterStatus.getMac())&& !mRouterStatusResonse.getMac().equals(mRouterStatus.getMac()))
				mRouterStatus.setChange_relate_router(true);
			mRouterStatus.setMac(mRouterStatusResonse.getMac());
		}
		mRouterStatus.setUsb_id(mRouterStatusResonse.getUsb_id());
		if (mRouterStatusResonse.getUpload_speed() != null) {
			// KBTranform2's result is split on a comma into value and unit. A value of "0" is
			// shown as "1", so for example "0,KB" stores speed "1" with unit "KB".
			String[] fileSize = Util.KBTranform2(mRouterStatusResonse.getUpload_speed()).split(",");
			if(fileSize[0].equals("0")){
				mRouterStatus.setUpload_speed("1");
			}else{
				mRouterStatus.setUpload_speed(fileSize[0]);
			}
			
			mRouterStatus.setUpload_speed_unit(fileSize[1]);
		}
		if (mRouterStatusResonse.getDownload_speed() != null) {
			String[] fileSize = Util.KBTranform2(mRouterStatusResonse.getDownload_speed()).split(",");
			if(fileSize[0].equals("0")){
				mRouterStatus.setDownload_speed("1");
			}else{
				mRouterStatus.setDownload_speed(fileSize[0]);
			}
			mRouterStatus.setDownload_speed_unit(fileSize[1]);
		}
		// run_time 可能为空字符串
		if((mRouterStatusResonse.getRun_time()!=null)&&!mRouterStatusResonse.getRun_time().equals("")){
			// Run time arrives as a count of minutes and is stored as formatted text; an empty
			// string is skipped because Long.parseLong would throw on it.
			mRouterStatus.setRun_time(Util.minutesToRunningTime(Long.parseLong(mRouterStatusResonse.getRun_time())));
		}
		if ((mRouterStatusResonse.getConnect_terminal() != null)
				&& !mRouterStatusResonse.getConnect_terminal().equals("")) {
			mRouterStatus.setConnect_terminal(mRouterStatusResonse
					.getConnect_terminal());
		} else {
			mRouterStatus.setConnect_terminal("0");
		}
		// Only an explicit "0" marks the network as down; a null or any other value counts as up.
		// The two password flags below follow the same rule.
		if ((mRouterStatusResonse.getNetwork_status() != null)
				&& (mRouterStatusResonse.getNetwork_status().equals("0"))) {
			mRouterStatus.setIs_network_status_ok(false);
		} else {
			mRouterStatus.setIs_network_status_ok(true);
		}
		// A missing wan_link is stored as "1", meaning connected.
		if (mRouterStatusResonse.getWan_link() != null) {
			// 0--断网，1--有网。
			mRouterStatus.setWan_link(mRouterStatusResonse.getWan_link());
		}else{
			mRouterStatus.setWan_link("1");
		}
		if ((mRouterStatusResonse.getPassword_24g_flag() != null)
				&& (mRouterStatusResonse.getPassword_24g_flag().equals("0"))) {
			mRouterStatus.setIs_24g_wifi_pwd_ok(false);
		} else {
			mRouterStatus.setIs_24g_wifi_pwd_ok(true);
		}
		if ((mRouterStatusResonse.getPassword_5g_flag() != null)
				&& (mRouterStatusResonse.getPassword_5g_flag().equals("0"))) {
			mRouterStatus.setIs_5g_wifi_pwd_ok(false);
		} else {
			mRouterStatus.setIs_5g_wifi_pwd_ok(true);
		}

		if (mRouterStatusResonse.getStore_status() != null)
			mRouterStatus.setStore_status(mRouterStatusResonse.getStore_status());
		// Sleep values "1" and "3" put the router to sleep. Once asleep, another status clears
		// sleep only if the response's error code is "0" or null, so a failed poll does not wake
		// the router in the app's view.
		if(mRouterStatusResonse.getSleep_status()!=null&&(mRouterStatusResonse.getSleep_status().equals("1")||mRouterStatusResonse.getSleep_status().equals("3"))){
			//睡眠状态
			mRouterStatus.setRoutersleep(true);
		}else if(mRouterStatus.isRoutersleep()){
			//之前为睡眠状态，仅在请求成功时解除
			if("0".equals(mRouterStatusResonse.getError_code())||(mRouterStatusResonse.getError_code() == null)){
				mRouterStatus.setRoutersleep(false);
			}
		}
		else{
			mRouterStatus.setRoutersleep(false);
		}
		// Sleep value "2" is tracked separately as the Wi-Fi being closed; every other value,
		// including null, reopens it.
		if(mRouterStatusResonse.getSleep_status()!=null&&mRouterStatusResonse.getSleep_status().equals("2")){//视作无线wifi关闭状态
			mRouterStatus.setWiFiClosed(true);
		}else{
			mRouterStatus.setWiFiClosed(false);
		}
		// Only an explicit "0" means the router has no configuration; null counts as configured.
		if(mRouterStatusResonse.getHas_config()!=null&&mRouterStatusResonse.getHas_config().equals("0"))
			mRouterStatus.setHas_config(false);
		else
			mRouterStatus.setHas_config(true);
		if (mRouterStatusResonse.getPlatform_version() != null)
			mRouterStatus.setPlatform_version(mRouterStatusResonse.getPlatform_version());
		if (mRouterStatusResonse.getPlatform_language() != null)
			mRouterStatus.setPlatform_language(mRouterStatusResonse.getPlatform_language());
		findAlbumBackupPath();
	}

	/**
	 * Capability flags default to true: each one becomes false only when the response says exactly
	 * "0", so null leaves the feature enabled. The model is always overwritten, which
	 * routerIocnPath depends on.
	 */
	public void updateRouterStatus(
			RouterBaseInfoResponse mRouterBaseInfoResponse) {
		mRouterStatus.setModel(mRouterBaseInfoResponse.getModel());
		// 不是所有的路由器都具有5G功能
		if (("0").equals(mRouterBaseInfoResponse.getHas_5g()))
			mRouterStatus.setHas_5g(false);
		else
			mRouterStatus.setHas_5g(true);
		if (("0").equals(mRouterBaseInfoResponse.getHas_wan()))
			mRouterStatus.setHas_wan(false);
		else
			mRouterStatus.setHas_wan(true);
		if (("0").equals(mRouterBaseInfoResponse.getHas_disk()))
			mRouterStatus.setHas_disk(false);
		else
			mRouterStatus.setHas_disk(true);

	}

	/**
	 * Replaces the whole list. Each app gets "0" defaults for missing fields, and a CPU value of
	 * null or "0" becomes "0.1". Apps with the same id overwrite one another, and the entry keeps
	 * the position of the first insertion.
	 */
	public void addAppList(List<AppInfo> appInfos) {
		appList.clear();
		for (AppInfo appInfo : appInfos) {
			appInfo.setName(appInfo.getName());
			if (appInfo.getRun_time() == null)
				appInfo.setRun_time("0");
			if (appInfo.getCan_uninstall() == null)
				appInfo.setCan_uninstall("0");
			if (appInfo.getCan_stop() == null)
				appInfo.setCan_stop("0");
			if (appInfo.getCpu() == null || appInfo.getCpu().equals("0"))
				appInfo.setCpu("0.1");
			if (appInfo.getUpload_speed() == null)
				appInfo.setUpload_speed("0");
			if (appInfo.getDownload_speed() == null)
				appInfo.setDownload_speed("0");
			if (appInfo.getLimit_upload() == null)
				appInfo.setLimit_upload("0");
			if (appInfo.getLimit_download() == null)
				appInfo.setLimit_download("0");
			if (appInfo.getCan_limit() == null)
				appInfo.setCan_limit("0");
			if (appInfo.getIsUninstall() == null)
				appInfo.setIsUninstall("0");
			if (appInfo.getIsNew() == null)
				appInfo.setIsNew("0");
			if (appInfo.getHas_android_client() == null)
				appInfo.setHas_android_client("0");
			if (appInfo.getIs_user_ipk() == null)
				appInfo.setIs_user_ipk("0");
			appList.put(appInfo.getApp_id(), appInfo);
		}
	}

	/**
	 * Merges cloud catalog entries into the router's list, using the package name as the app id.
	 * Icons are refreshed first, which queues a download when the cached file is missing. For an
	 * app already in the list, the catalog fields are copied onto the stored entry, which is
	 * marked new when the catalog version is greater than its installed app_version. An app not in
	 * the list is added with isUninstall "1".
	 */
	public void addAppListFromCloud(List<AppInfo> appInfos) {
		for (AppInfo appInfo : appInfos) {
			appInfo.setApp_id(appInfo.getPackage_name());
			// 更新本地缓存app icon 图标
			getInstance().getAppIconbitBitmap(appInfo.getLogo_uid(),
					appInfo.getApp_id());

			if (appList.containsKey(appInfo.getApp_id())) {
				// This sets the flag on the incoming cloud object, not on the stored entry, which
				// keeps its own value.
				appInfo.setIsUninstall("0");
				AppInfo info = appList.get(appInfo.getApp_id());
				info.setName(appInfo.getName());
				info.setSize(appInfo.getSize());
				info.setVersion(appInfo.getVersion());
				info.setPublish_date(appInfo.getPublish_date());
				info.setPackage_name(appInfo.getPackage_name());
				info.setLevel(appInfo.getLevel());
				info.setDeveloper(appInfo.getDeveloper());
				info.setSummary(appInfo.getSummary());
				info.setDescription(appInfo.getDescription());
				info.setLogo_uid(appInfo.getLogo_uid());
				info.setApp_download_uid(appInfo.getApp_download_uid());
				info.setHas_android_client(appInfo.getHas_android_client());
				info.setHas_wan(appInfo.getHas_wan());
				// isNew is only ever set to "1" here, never back to "0"; addAppList is what resets
				// it through its default.
				if (Util.CompareApkVersion.compare(info.getVersion(),
						info.getApp_version()) > 0)
					info.setIsNew("1");
			} else {
				appInfo.setIsUninstall("1");
				appList.put(appInfo.getApp_id(), appInfo);

			}
		}
	}

	public Map<String, AppInfo> getAppList() {
		return appList;
	}

	public void clearAppList() {
		appList.clear();
	}

	/**
	 * With a type, only the state changes: any type containing "start" marks the app running, and
	 * the others must match exactly. Without a type, the upload limit wins, and the download limit
	 * is applied only when the upload limit is null. An unknown app id is ignored.
	 */
	public void updataApp(String appId, String kb_upload_limit,
			String kb_download_limit, String type) {
		AppInfo tmp = getApp(appId);
		if (tmp == null)
			return;
		if (type != null) {
			if (type.contains("start")) {
				tmp.setRunning("1");

			} else if (type.equals("stop")) {
				tmp.setRunning("0");
			} else if (type.equals("uninstall")) {
				tmp.setIsUninstall("1");
			} else if (type.equals("autoinstall")) {
				tmp.setAutoinstall("1");
			} else if (type.equals("manualinstall")) {
				tmp.setAutoinstall("0");
			}
		} else {
			if (kb_upload_limit != null) {
				tmp.setLimit_upload(kb_upload_limit);

			} else if (kb_download_limit != null) {
				tmp.setLimit_download(kb_download_limit);
			}
		}
	}

	/**
	 * Scans the values and compares ids, rather than using a keyed lookup, and returns the first
	 * match or null.
	 */
	public AppInfo getApp(String app_id) {
		for (AppInfo tmp : appList.values()) {
			if (tmp.getApp_id().equals(app_id)) {

				return tmp;
			}
		}
		return null;
	}

	/**
	 * Looks for appIconsPath/<package>.png. If the file is missing or cannot be decoded, a
	 * download from the cloud logo endpoint is queued and null is returned, so callers get the
	 * bitmap on a later call once the download has finished. A null logo_uid returns null without
	 * queueing anything.
	 */
	public Bitmap getAppIconbitBitmap(String logo_uid,
			String package_name) {
		if (package_name == null)
			return null;
		String fileName = package_name + ".png";
		String httpPath = getInstance().getConfig().getSkyHomeHttp()
				+ "/appmgt/uclient/app_logo_download.do?logo_uid=" + logo_uid;
		String path = mConfig.getAppIconsPath() + File.separator + fileName;
		if (new File(path).exists()) {
			Bitmap bit = BitmapFactory.decodeFile(path);
			if (bit == null) {
				if (logo_uid == null)
					return null;
				DownloadIconService.getInstance().submitTask(httpPath,
						mConfig.getAppIconsPath(), fileName);
				return null;
			} else {
				return bit;
			}
		} else {
			if (logo_uid == null)
				return null;
			DownloadIconService.getInstance().submitTask(httpPath,
					mConfig.getAppIconsPath(), fileName);
			return null;
		}
	}

	/**
	 * Clears first, so a null or empty list leaves no terminals. Each entry is given a name stored
	 * in the local database, if one exists, plus defaults: ctype becomes the text "null", and the
	 * permission fields and signal default to "1". The given objects themselves are then added.
	 */
	public void setTerminalList(List<TerminalInfo> list) {
		terminalList.clear();
		if (list == null || list.size() == 0) {
			return;
		}
		for (TerminalInfo info : list) {
			String name = Database.getInstance().getTerminalName(info.getMac());
			if(name!=null&&!"".equals(name))
				info.setName(name);
			
			// Called only for its side effect of queueing a missing icon download; a decoded
			// bitmap is recycled at once to free its memory.
			Bitmap bit = getInstance().getTerminalBitmap(info.getLogo_path());
			if (bit != null) {
				bit.recycle();
			}
			if (info.getCtype() == null)
				info.setCtype("null");

			if (info.getCan_internet() == null)
				info.setCan_internet("1");
			if (info.getCan_store_private() == null)
				info.setCan_store_private("1");
			if (info.getCan_store_public() == null)
				info.setCan_store_public("1");

			if (info.getSignal_value() == null)
				info.setSignal_value("1");
			if(info.getName()!=null){
				info.setName(info.getName());
			}
		}
		terminalList.addAll(list);
	}

	/**
	 * Entries named default.png are never downloaded. A cached file that fails to decode is
	 * fetched again from logo_path only for local access. A missing file is fetched from the fixed
	 * icon host by file name when access is remote, and from logo_path otherwise. Every download
	 * path returns null for now.
	 */
	public Bitmap getTerminalBitmap(String logo_path) {
		if (logo_path == null)
			return null;
		String fileName = FileTool.getNameFromFilepath(logo_path);
		if(fileName.equals("default.png")){
			return null;
		}
		String path = mConfig.getIconsPath() + File.separator + fileName;
		if (new File(path).exists()) {
			Bitmap bit = BitmapFactory.decodeFile(path);
			if (bit == null) {
				if(isRemote())
					return null;
				DownloadIconService.getInstance().submitTask(logo_path,
						mConfig.getIconsPath(), fileName);
				return null;
			} else {
				return bit;
			}
		} else {
				String httpPath = "";
				if(isRemote()){
					httpPath = "http://icons.example/resources/images/logo/"+fileName;
				}else{
					httpPath = logo_path;
				}
				DownloadIconService.getInstance().submitTask(httpPath,
						mConfig.getIconsPath(), fileName);
				return null;
		}
	}

	public List<TerminalInfo> getTerminalList() {
		return terminalList;
	}

	public void clearTerminalList() {
		terminalList.clear();
	}

	public TerminalInfo getTerminal(String mac) {
		for (TerminalInfo tmp : terminalList) {
			if (tmp.getMac() != null && tmp.getMac().equals(mac)) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Updates every terminal with a matching MAC, since the loop has no break. A name stored in
	 * the local database takes priority over the passed name. Null arguments leave fields
	 * unchanged.
	 */
	public void updateTerminal(String mac, String name, String kb_upload_limit,
			String kb_download_limit, String can_internet,
			String can_store_private, String can_store_public) {
		for (TerminalInfo info : terminalList) {
			if (info.getMac() != null && info.getMac().equals(mac)) {
				String temp = Database.getInstance().getTerminalName(info.getMac());
				if(temp!=null&&!"".equals(temp))
					info.setName(temp);
				else if(name!=null)
					info.setName(name);
				if (kb_upload_limit != null)
					info.setLimit_upload(kb_upload_limit);

				if (kb_download_limit != null)
					info.setLimit_download(kb_download_limit);
				if (can_internet != null) {
					info.setCan_internet(can_internet);

				}
				if (can_store_private != null) {
					info.setCan_store_private(can_store_private);

				}
				if (can_store_public != null) {
					info.setCan_store_public(can_store_public);

				}
				// Priority depends only on this call's arguments: "2" when either limit is given
				// and not "0", otherwise "0". For example, upload "512" gives "2", while upload
				// "0" with download null gives "0".
				if (((kb_upload_limit != null) && !("0").equals(kb_upload_limit))||((kb_download_limit != null) && !("0").equals(kb_download_limit)))
					info.setPriority("2");
				else
					info.setPriority("0");
			}
		}
	}

	/**
	 * The device id is the phone's MAC address, reached through getSerialNumber and getMac.
	 */
	public String getDeviceID() {
		return getSerialNumber();
	}

	public String getSerialNumber() {
		return getMac();
	}

	/**
	 * Prefers the terminal MAC from device info when it is non-empty. Otherwise it reads the Wi-Fi
	 * connection's MAC and replaces dashes with colons, for example "aa-bb" becomes "aa:bb". The
	 * result is null when there is no context, no Wi-Fi manager or no connection info.
	 */
	public String getMacAddress() {
		if (mDeviceinfo != null && mDeviceinfo.getTerminal_mac() != null
				&& !mDeviceinfo.getTerminal_mac().equals("")) {
			return mDeviceinfo.getTerminal_mac();
		}

		if (conText == null) {
			return null;
		}
		WifiManager mWifiMgr = (WifiManager) conText
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiMgr == null ? null : mWifiMgr
				.getConnectionInfo();
		if (mWifiInfo == null) {
			return null;
		}

		String macAddress = mWifiInfo.getMacAddress();
		if (null != macAddress) {
			macAddress = macAddress.replace("-", ":");
			return macAddress;
		}
		return null;
	}

	
	public String getSSID() {
		WifiManager mWifiMgr = (WifiManager) conText
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiMgr == null ? null : mWifiMgr
				.getConnectionInfo();
		// A null SSID is returned as the text "null".
		return mWifiInfo.getSSID()!=null?mWifiInfo.getSSID(): "null" ;
	}
	/**
	 * Decides the band from the connected SSID. With no 2.4G name known yet, an SSID containing
	 * "_5G" counts as 5G. Otherwise the SSID is compared with the stored 2.4G and 5G names, both
	 * bare and wrapped in double quotes, because the connection info may report the SSID quoted.
	 * Anything unmatched counts as 2.4G.
	 */
	public String getWifiType() {
		String tType = "_2.4G";
		if(getSSID()!= null)
		{
			if(currentWiFi.getName24g()== null)
			{
				if(getSSID().contains("_5G"))
					 tType = "_5G";
				else
					 tType = "_2.4G";
			}else{
				if(getSSID().equals(currentWiFi.getName24g()) || getSSID().equals("\""+currentWiFi.getName24g()+"\""))
				{
					 tType = "_2.4G";
				}else if(getSSID().equals(currentWiFi.getName5g()) || getSSID().equals("\""+currentWiFi.getName5g()+"\""))
				{
					tType = "_5G";
				}else{
					tType = "_2.4G";
				}
			}
		}else{
			 tType = "_2.4G";
		}
		
		return tType;
	}

	public String getMac() {
		return getMacAddress();
	}
	
	/**
	 * Wi-Fi names, passwords and enable switches as last reported or edited; it starts empty and
	 * is filled by the merge methods below.
	 */
	CurrentWiFi currentWiFi = new CurrentWiFi();
	
	/**
	 * Merges a router response field by field: null fields keep their previous values, so a
	 * partial response does not erase known settings.
	 */
	public void setCurrentWiFi(GetWifiInfoResponse currentWiFi){
		if(currentWiFi.getEnable_wifi_24()!= null)
			this.currentWiFi.setEnable_wifi_24(currentWiFi.getEnable_wifi_24());
		if(currentWiFi.getName24g() != null)
			this.currentWiFi.setName24g(currentWiFi.getName24g());
		if(currentWiFi.getPassword24g()!= null)
			this.currentWiFi.setPassword24g(currentWiFi.getPassword24g());
		if(currentWiFi.getEnable_wifi_5()!= null)
			this.currentWiFi.setEnable_wifi_5(currentWiFi.getEnable_wifi_5());
		if(currentWiFi.getName5g()!= null)
			this.currentWiFi.setName5g(currentWiFi.getName5g());
		if(currentWiFi.getPassword5g()!= null)
			this.currentWiFi.setPassword5g(currentWiFi.getPassword5g());
	}
	
	/**
	 * Applies local edits the same way; the "swift" arguments set the 2.4G and 5G enable switches,
	 * and null means unchanged.
	 */
	public void UpdateCurrentWiFi(String n24name,String n24pwd,String n24swift,
			String n5name,String n5pwd,String n5swift){
		if(n24swift != null)
			currentWiFi.setEnable_wifi_24(n24swift);
		if(n24name !=null)
			currentWiFi.setName24g(n24name);
		if(n24pwd != null)
			currentWiFi.setPassword24g(n24pwd);
		if(n5swift != null)
			currentWiFi.setEnable_wifi_5(n5swift);
		if(n5name != null)
			currentWiFi.setName5g(n5name);
		if(n5pwd != null)
			currentWiFi.setPassword5g(n5pwd);
	}
	
	public CurrentWiFi getCurrentWiFi(){
		return currentWiFi;
	}
	public void setCurrentWiFi(CurrentWiFi mCurrentWiFi){
		currentWiFi = mCurrentWiFi;
	}
	/**
	 * Shared status object that both updateRouterStatus overloads write into; setmRouterStatus
	 * replaces it completely.
	 */
	public RouterMainStatus mRouterStatus = new RouterMainStatus();
	public RouterMainStatus getmRouterStatus() {
		return mRouterStatus;
	}

	public void setmRouterStatus(RouterMainStatus mRouterStatus) {
		this.mRouterStatus = mRouterStatus;
	}
	ApkVersionItem mApkVersionItem = new ApkVersionItem();
	public ApkVersionItem getmApkVersionItem() {
		return mApkVersionItem;
	}

	public void setmApkVersionItem(ApkVersionItem mApkVersionItem) {
		this.mApkVersionItem = mApkVersionItem;
	}
	
	/**
	 * Returns an empty string when there is no context or the package lookup fails.
	 */
	public String getVersionName() {
		if (conText == null) {
			return "";
		}
		PackageManager pm = conText.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(conText.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info != null ? info.versionName : "";
	}

	
	/**
	 * Shows a centered toast as well as returning true when no router has been found, so callers
	 * can simply stop.
	 */
	public boolean deviceIsNull(Context context){
		if(mDeviceinfo == null)
		{
			Toast toast = Toast.makeText(context, R.string.not_found_router, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		}
		return false;
	}
	
	/**
	 * @return the wifiConnected
	 */
	public NetworkInfo.State getWifiConnected() {
		return wifiConnected;
	}

	/**
	 * @param wifiConnected the wifiConnected to set
	 */
	public void setWifiConnected(NetworkInfo.State wifiConnected) {
		this.wifiConnected = wifiConnected;
	}
	
	/**
	 * description 隐藏输入框键盘
	 * @param activity
	 */
	public void hideInputMethodManager(Activity activity){
		// peekDecorView returns null before the window has a decor view, in which case there is no
		// keyboard to hide.
		View view = activity.getWindow().peekDecorView(); 
        if (view != null) {
        	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);          
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }	
	}
	
	
	
	/**
	 * The keyboard is hidden before finish() while the window token is still usable, and the
	 * activity is dropped from the tracked list so exitApp will not finish it again.
	 */
	public void finishActivity(Activity activity){
		hideInputMethodManager(activity);
		removeActivity(activity);
		activity.finish();
	}

	/**
	 * Also cancels any toast the edit field is showing, so it does not stay on screen after the
	 * activity closes.
	 */
	public void finishActivity(Activity activity,EditTextLimit editText){
		if(editText!=null){
			editText.toastCancel();
		}
		hideInputMethodManager(activity);
		removeActivity(activity);
		activity.finish();
	}
	
	
	public List<Activity> getmActiveActivity() {
		return mActiveActivity;
	}
	
	/**
	 * Finishes every tracked activity and then ends the process with System.exit, so no code after
	 * this call runs.
	 */
	public void exitApp(){
		for (Activity activity : mActiveActivity) {
			activity.finish();
		}
		System.exit(0);
	}

	public void setmActiveActivity(List<Activity> mActiveActivity) {
		this.mActiveActivity = mActiveActivity;
	}
	
	/**
	 * Duplicates are not checked, so adding the same activity twice tracks it twice.
	 */
	public void addActivity(Activity activity){
		if(mActiveActivity == null)
			mActiveActivity = new ArrayList<Activity>();
		mActiveActivity.add(activity);
	}

	/**
	 * Removes only the first occurrence; an activity that was never added is ignored.
	 */
	public void removeActivity(Activity activity){
		if(mActiveActivity == null)
			mActiveActivity = new ArrayList<Activity>();
		if(mActiveActivity.contains(activity))
			mActiveActivity.remove(activity);
	}
	
	
	public boolean isValidIP(String domain) {//判断是否是合法的ip
        if (domain == null)
            return false;
        String pattern = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(domain);
        return matcher.matches();
    }
	/**
	 * The DHCP gateway is an int with the first octet in the lowest byte, and long2ip turns it
	 * into dotted text.
	 */
	public  String getGateWay(){
		WifiManager my_wifiManager = (WifiManager)conText.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = my_wifiManager.getDhcpInfo();
		String gateWay = long2ip(d.gateway);
		Log.i("SkyMESH", "gateway:"+long2ip(d.gateway));
		return gateWay;
	}
	
	String long2ip(long ip){  
    StringBuffer sb =new StringBuffer();   
    sb.append(String.valueOf((int)(ip &0xff)));   
    sb.append('.');   
    sb.append(String.valueOf((int)((ip >>8) &0xff)));   
    sb.append('.');   
    sb.append(String.valueOf((int)((ip >>16) &0xff)));   
    sb.append('.');   
    sb.append(String.valueOf((int)((ip >>24) &0xff)));   
    return sb.toString();   
}

	public String getRouterIP() {
		String host = null;
		try {
			InetAddress add = InetAddress.getByName("router.example");
			host = add.getHostAddress();
		} catch (Exception e) {
		}

		if (host == null) {
			host = getGateWay();
			if (!isValidIP(host))
				host = null;
			if (host == null) {
				host = "192.168.188.1";

			}
			Log.i("IntelligentRouter",
					"discovery fail ,the ip is null,use default ip:" + host);
		}
		return host;
	}

	/**
	 * Admins use the found device's MAC, or "0" when no device is known; bound users use their
	 * stored router MAC; all other users get null.
	 */
	public String getAccessRouterMac() {
		if (userType() == Constants.ADMIN_LOGIN_USER) {
			if (mDeviceinfo == null) {
				return "0";
			} else {
				return mDeviceinfo.getMacAddress();
			}
		} else if (userType() == Constants.BIND_LOGIN_USER) {
			return mUserInfo.getRouter_mac();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Accepts exactly 11 digits starting with 1, for example "13800000000".
	 */
	public boolean isPhoneNumber(String number){
		if(number!=null&&!number.equals("")){
		String regEx = "1\\d{10}"; 
		Pattern p = Pattern.compile(regEx); 
        Matcher m = p.matcher(number);
        return m.matches();
		}else
			return false;
	}
	
	public boolean isEmail(String email){
		if(email!=null&&!email.equals("")){
	        if(email.matches("[\\w]+@[\\w]+\\.[\\w]+")){
	            return true;
	        }else{
	            return false;
	        }
		}else{
			return false;
		}
	}

	public String getAlbumBackupPath() {
		return albumBackupPath;
	}

	public void setAlbumBackupPath(String albumBackupPath) {
		this.albumBackupPath = albumBackupPath;
	}
	
	/**
	 * Clears the path, turns off automatic album backup in the configuration, and writes state 3
	 * through Database.updateAlbumBackup.
	 */
	public void reSetAlbumBackPath(){
		albumBackupPath = "";
		mConfig.saveAutoAlbumBackup(false);
		Database.getInstance().updateAlbumBackup(3);
	}
	
	/**
	 * For store status "0" or "3", a USB id that is non-null and differs from the remembered one
	 * resets the backup path, remembers the new id, requests the album path again and flags the
	 * change. For any other status, the path is requested again only while it is still empty.
	 */
	public void findAlbumBackupPath(){
		if(mRouterStatus.getStore_status().equals("0") ||mRouterStatus.getStore_status().equals("3")){
			if(mRouterStatus.getUsb_id()!= null &&!mRouterStatus.getUsb_id().equals(mCurrentBackupUSB_id))
			{
				reSetAlbumBackPath();
				mCurrentBackupUSB_id = mRouterStatus.getUsb_id();
				FileManager mFileManager = new FileManager();
				mFileManager.queryAlbumPath(null);
				mRouterStatus.setAlbum_backup_path_change(true);
			}
				
		}else{
			if(getInstance().getAlbumBackupPath().equals("")){
				mRouterStatus.setAlbum_backup_path_change(false);
				FileManager mFileManager = new FileManager();
				mFileManager.queryAlbumPath(null);
			}
		}
	}
	
	/**
	 * Builds the backup key as the access MAC followed by the USB id, for example MAC "m" and id
	 * "u" give "mu", when the store status is "0" or "3". This also records the id as the current
	 * backup USB, so a later findAlbumBackupPath sees no change for it.
	 */
	public String getAlbumBackupMac(){
		String mMac = getAccessRouterMac();
		if(mRouterStatus.getStore_status().equals("0") ||mRouterStatus.getStore_status().equals("3")){
			if(mRouterStatus.getUsb_id() != null){
				mCurrentBackupUSB_id = mRouterStatus.getUsb_id(); 
				mMac= mMac+mRouterStatus.getUsb_id();
			}
			return mMac;
		}else{
			return mMac;
		}
	}
	
	/**
	 * Counts a disk as present when the status is missing, when has_disk is set, or when a USB id
	 * has been reported.
	 */
	public boolean isHasDisk() {
		if ((mRouterStatus == null) || mRouterStatus.isHas_disk())
			return true;
		else {
			if (mRouterStatus.getUsb_id() != null)
				return true;
			else
				return false;
		}
	}

	public boolean isEnglish() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		if ("en".equals(language)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 清除缓存目录中修改时间早于指定时间的文件
	 */
	public int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
		    try {
		           for (File child:dir.listFiles()) {
		                  //首先清理内层文件
	                   if (child.isDirectory()) {
		                     deletedFiles += clearCacheFolder(child, numDays);
		            }
	                  //此处可以根据时间来定是否删除
		           if (child.lastModified() < numDays) {
		           if (child.delete()) {
		                           deletedFiles++;
		            }
		         }
		    }
	  } catch(Exception e) {
	          e.printStackTrace();
	     }
	  }
		return deletedFiles;
   }
	
	
	/**
	 * Each character is XORed with every password character in turn, which equals one XOR with the
	 * XOR of all of them. For example, password "ab" gives 0x61^0x62 = 0x03, so "A" (0x41) becomes
	 * "B" (0x42). An empty password leaves the text unchanged. The result is then Base64-encoded
	 * from the platform's default charset bytes.
	 */
	public String selfEncode(String str, String pwd) {

		if (str == null || pwd == null) {
			return "";
		}

		String s = "";
		for (int i = 0; i < str.length(); i++) {
			int ch = str.charAt(i);
			for (int j = 0; j < pwd.length(); j++) {
				ch = ch ^ pwd.charAt(j);
			}
			s = s + (char) ch;
		}

		String s2 = new String(Base64.encode(s.getBytes(), Base64.DEFAULT));
		// Base64.DEFAULT ends its output with a newline, and dropping the last character removes
		// it.
		if (s2.length() > 0) {
			s2 = s2.substring(0, s2.length() - 1);
		}

		return s2;

	}

}
