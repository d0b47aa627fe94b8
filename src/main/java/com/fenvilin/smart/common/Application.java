/*
 * Process-wide singleton that starts the client in two guarded steps. loadConfig stores the
 * Context, loads Configuration into DataCache, starts the Database and restores the most recent
 * logged-in user. init then starts the worker, discovery and transfer services and hands the
 * stored Context to DataCache. init relies on loadConfig having run first, because it passes on
 * the Context that loadConfig saved. Each step's flag turns repeat calls into no-ops.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;

import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.service.DiscoveryService;
import com.fenvilin.smart.service.FileListGetService;
import com.fenvilin.smart.service.RemoteDownloadService;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;
import com.fenvilin.smart.service.WorkerService;

import java.util.Iterator;
import java.util.List;

public class Application {
	
	private String mHttpServerURL;
	private static Application instance = null;
	private boolean mIsInit = false;
	private boolean mIsLoadConfig = false;
	private Context mContext;
	
	public static Application getInstance(){
		
		if(instance == null) {
			instance = new Application();
		} 
		
		return instance;
	}
	
	public static final String TAG = "RouterClient";
	
	/**
	 * Picks the user with the greatest login time among those not logged out. On a tie the earlier
	 * entry is kept. A login time of 0 or less never matches, so the result can be null.
	 */
	private UserInfo findLastLoginUser(List<UserInfo> list) {
		
		UserInfo result = null;
		long lastLoginTime = 0;

		Iterator<UserInfo> it = list.iterator();

		while (it.hasNext()) {
			
			UserInfo item = it.next();
			if (item.getLoginTime() > lastLoginTime && !item.isLogout()) {
				
				lastLoginTime = item.getLoginTime();
				result = item;
			}
		}

		return result;
	}
	
	
	private void loadUserInfo() {
		
		List<UserInfo> list = Database.getInstance().getUserInfo();
		
		// Only a non-empty list is scanned, and DataCache stays unchanged when no active user is
		// found.
		if (list.size() > 0) {
		
			// 找出登录时间最新的非登出账户, 获取上次登陆信息
			UserInfo last_login = findLastLoginUser(list);
			if (last_login != null) {
				
				DataCache.getInstance().setUserInfo(last_login);
				DataCache.getInstance().setLastLoginUserInfo(last_login);
			}
		}
	}
	
	public void loadConfig(Context context){

		if(mIsLoadConfig){
			return;
		}
		
		mContext = context;
		
		// enviroment
		Configuration config = new Configuration(mContext);
		config.loadConfig();
		DataCache.getInstance().setConfig(config);
		
		// database
		Database.getInstance().start(mContext);
		
		// load user info
		loadUserInfo();
		
		// The flag is set only after every step finishes, so an exception part way through lets a
		// later call run the steps again.
		mIsLoadConfig = true;
	}
	
	public void init(Display display){
		
		if(mIsInit){
			return;
		}
		
		// background worker
		WorkerService.getInstance().start();

		// router discovery
		DiscoveryService.getInstance().start();

		// transfers
		UploadService.getInstance().start();
		RemoteUploadService.getInstance().start();
		RemoteDownloadService.getInstance().start();
		FileListGetService.getInstance().start();
				
		DataCache.getInstance().setConText(mContext);
		
		mIsInit = true;
	}
	
	public void setHttpServerURL(String str){
		mHttpServerURL = str;
	}
	
	public Context getAppContext() {
		return mContext;
	}

	/**
	 * Returns the resources of the Context stored by loadConfig.
	 */
	public Resources getAppResources() {
		if (instance == null) {
			return null;
		}

		return mContext.getResources();
	}
	
	public String getHttpServerURL() {
		return mHttpServerURL;
	}
}
