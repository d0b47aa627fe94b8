/*
 * Runs a background loop that, until stopped, discovers the router, tries the admin login and the
 * cloud login once each per counter reset, then waits for a notify or for TIME_OUT_CHANGE
 * milliseconds. A successful discovery sets the wait to 30000 ms; a failed one sets it to 3000 ms.
 * The counters reset on a new router MAC, a connection event, or a token within five minutes of
 * expiry. start() runs the stored singleton, so getInstance must be called first.
 */
package com.fenvilin.smart.service;

import android.os.Build;
import android.os.Handler;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.NetworkStatus;
import com.fenvilin.smart.common.TimeUtil;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryService implements Runnable {
	private static DiscoveryService mService; 
	private DeviceDiscovery mDiscovery;
	private Object mSyncObject;
	private List<Handler> handlerUpdater;
	private int logintTryCount = 0;
	/**
	 * This field is static and shared. It starts at 10000 ms until the first discovery changes it.
	 */
	private static int TIME_OUT_CHANGE = 10000;
	private boolean	isStop = false;
	private boolean mIsLogining = false;
	/**
	 * With a value of 1, each counter allows one attempt until it is reset to 0.
	 */
	private static final int LOGIN_TRY_COUNT = 1;
	
	private UserManager mUserManager;
	private int loginCloudCount = 0;
	
	private static final int TOKEN_CHECK_TIMEOUT = 300000;   //Token到期前五分钟
	
	
	private DiscoveryService() {
		mDiscovery = new DeviceDiscovery();
		mSyncObject = new Object();
		handlerUpdater = new ArrayList<Handler>();
		mUserManager = new UserManager();
	}
	
	public void addUpdater(Handler handler) {
		handlerUpdater.add(handler);
	}
	
	public void start() {
		new Thread(mService).start();
	}
	
	public static DiscoveryService getInstance() {
		if(mService == null) {
			mService = new DiscoveryService();
		}
		return mService;
	}
	
	public void setStop() {
		isStop = true;
	}
	
	public boolean isLogining() {
		return mIsLogining;
	}
	
	/**
	 * Resetting both counters lets the woken loop try each login once more.
	 */
	public void onConnectionOpened() {
		logintTryCount = 0;
		loginCloudCount = 0;
		
		notifyRun();
	}
	
	public void notifyRun() {
		synchronized(mSyncObject) {
			mSyncObject.notify();
		}
	}
	
	private void waitEvent() {
		synchronized(mSyncObject) {
			try {
				mSyncObject.wait(TIME_OUT_CHANGE);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void skywifiUserLogin() {
		
		UserInfo userInfo = DataCache.getInstance().getUserInfo();
		// A router status with this error code blocks cloud login entirely.
		if(DataCache.getInstance().getmRouterStatus().getErrorCode().equals("31221")) {
			return;
		}
		// Falls back to the last logged-in user when there is no current one.
		if(userInfo == null) {
			userInfo = DataCache.getInstance().getLastLoginUserInfo();
			if (userInfo == null)
				return;
		}
		
		if(userInfo.getAccount() == null) {
			return;
		}
		// Admin users are handled by adminUserLogin instead.
		if(userInfo.isAdmin())
			return;
		if(userInfo.isLogined()) {
			return;
		}
		if(userInfo.isLogout()) {
			return;
		}
		
		mIsLogining = true;
		mUserManager.login(null,
				DataCache.getInstance().getMac(), userInfo.getAccount(), 
				userInfo.getPassword(), Constants.TERMINAL_TYPE, 
				Constants.OS_TYPE, Build.VERSION.RELEASE, 
				Build.MANUFACTURER, DataCache.getInstance().getDeviceID());
	}
	
	private void adminUserLogin() {
		// getUserInfo() is dereferenced here without a null check, unlike in skywifiUserLogin.
		UserInfo userInfo = DataCache.getInstance().getUserInfo();
		if(userInfo.getAccount() == null) {
			userInfo = DataCache.getInstance().getLastLoginUserInfo();
			if(userInfo == null) {
				return;
			}
		}
		if(userInfo.getPassword() == null) {
			return;
		}
		
		if(!userInfo.isAdmin())
			return;
		if(userInfo.isLogined()) {
			return;
		}
		if(userInfo.isLogout()) {
			return;
		}
		
		mIsLogining = true;
		mUserManager.login_p(null,
				DataCache.getInstance().getMac(), 
				userInfo.getPassword(),
				DataCache.getInstance().getDeviceID());
	}

	private void checkToken() {
		UserInfo userInfo = DataCache.getInstance().getUserInfo();
		if (userInfo == null) {
			return;
		}
		
		if(!userInfo.isLogined()) {
			return;
		}
		
		//Token将在5分钟内到期时,重置登录计数以便重新登录
		if (TimeUtil.getCurrentTimeMS() + TOKEN_CHECK_TIMEOUT
				> userInfo.getLoginTime() + userInfo.getTTL() * 1000) {
			logintTryCount = 0;
			loginCloudCount = 0;
		}
	}

	private void discoveRouter() {
		if (!(NetworkStatus.isWifi(DataCache.getInstance().getConText()))) {
			return;
		}

		Deviceinfo discoinfo = mDiscovery.discovery();
		if (discoinfo != null) {
			TIME_OUT_CHANGE = 30000;
			Deviceinfo oldDeviceinfo = DataCache.getInstance().getDeviceinfo();
			DataCache.getInstance().setDeviceinfo(discoinfo);
			// The admin counter resets when no device was cached or the MAC changed. The cloud
			// counter is left as it is.
			if (oldDeviceinfo == null ||
					(oldDeviceinfo!= null && discoinfo.getMacAddress()!= null 
					&& oldDeviceinfo.getMacAddress()!=null && !oldDeviceinfo.getMacAddress().equals(discoinfo.getMacAddress()))) {
				logintTryCount = 0;
			}
		} else {
			if (mIsLogining == false) {
				TIME_OUT_CHANGE = 3000;
			}
		}
	}

	@Override
	public void run() {
		while(!isStop){
			mIsLogining = false;
			discoveRouter();
			
			if(logintTryCount < LOGIN_TRY_COUNT) {
				logintTryCount ++;
				// Admin login needs a discovered router, but the attempt is counted even without
				// one.
				if(DataCache.getInstance().getDeviceinfo() != null)
					adminUserLogin();
			}
			
			if(loginCloudCount < LOGIN_TRY_COUNT) {
				loginCloudCount ++;
				skywifiUserLogin();
			}
			
			// Returns early on notifyRun or onConnectionOpened; otherwise it waits the full
			// TIME_OUT_CHANGE.
			waitEvent();
			
			// Runs after the wait, so a reset takes effect on the next pass.
			checkToken();
		}
	}
}
