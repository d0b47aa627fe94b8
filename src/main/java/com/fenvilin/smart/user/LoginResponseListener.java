/*
 * Completes a login by building a UserInfo from the LoginResponse, then tells an Android Handler
 * through a Message with what 4. Account, password, device ID and the admin flag must be set
 * before the reply arrives, because a 200 status copies them into the new user. That user is
 * cached, stored and marked as last login before router base info is requested. Failures clear the
 * configured IP, except non-200 replies for admin users.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.Logger;
import com.fenvilin.smart.common.PortraitDownload;
import com.fenvilin.smart.common.TimeUtil;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.LoginResponse;
import com.fenvilin.smart.router.RouterManager;

import java.io.File;

/**
 * 登录监听类。
 */
public class LoginResponseListener extends HttpResponse {

	private String account; // 账号

	private String password; // 密码

	private String deviceID; // 设备ID

	/**
	 * When false, the 200 path fetches user info and syncs the portrait. When true, it takes the
	 * router MAC and name from cached device info. A non-200 reply clears the IP only when false.
	 */
	private boolean adminUser;
	
	public LoginResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = null;

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {

		if (mTimer == null) {
			return;
		}

		stopTimer();

		Message msg = new Message();
		msg.what = 4;

		if (null == response) {
			Log.i("GatewayMobile", "response is null");
			msg.obj = null;
			// A missing reply also drops the cached IP before the handler is told.
			DataCache.getInstance().getConfig().clearIP();
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {
			LoginResponse temResponse = (LoginResponse) response;
			Log.i("Login", "" + temResponse.getStatusCode());
			if (temResponse.getStatusCode() == 200) {
				DataCache.getInstance().getmRouterStatus().setErrorCode("0");
				UserInfo user = new UserInfo(true);
				try {
					// A null or non-numeric TTL string makes parseInt throw. The exception is
					// caught and printed, and setTTL is skipped.
					user.setTTL(Integer.parseInt(temResponse.getTtl()));
				} catch (Exception e) {

					e.printStackTrace();
				}
				// The old portrait ID is read before setUserInfo replaces the cached user, so it
				// can be compared with the new ID below.
				String PortraitID=DataCache.getInstance().getUserInfo().getPortrait_id();
	
				user.setDeviceid(deviceID);
				user.setToken(temResponse.getAccess_token());
				user.setAccount(account);
				user.setPassword(password);
				user.setLogout(false);
				user.setAdmin(adminUser);
				user.setLoginTime(TimeUtil.getCurrentTimeMS());
				user.setRouter_mac(temResponse.getRouter_mac());
				user.setRoute_name(temResponse.getRouter_name());
				user.setRoute_online(temResponse.getRoute_online());
				user.setSecret_key(temResponse.getSecret_key());
				user.setPortrait_id(temResponse.getPortrait_id());
				Logger.log_info("Login OnResponse user name:"
						+ user.getAccount());
				DataCache.getInstance().setUserInfo(user);
				Database.getInstance().addUser(user);
				DataCache.getInstance().setLastLoginUserInfo(user);
				if(!adminUser)
				{
					
					new UserManager().getUserInfo(null);
					// If the ID changed, the cached portrait file is deleted and downloaded again.
					// If the ID is unchanged, it is downloaded only when the file is missing. A
					// null ID does nothing. For example, old a and new b deletes and downloads.
					if(temResponse.getPortrait_id() != null)
					{
						if(!temResponse.getPortrait_id().equals(PortraitID))
						{
							File file = new File(DataCache.getInstance().portraitPath());
							if(file.exists())
							{
								file.delete();
							}
							PortraitDownload.download(account, temResponse.getPortrait_id());  
							
						}
						else
						{
							File file=new File(DataCache.getInstance().portraitPath());
		                    if(!file.exists())
		                    	PortraitDownload.download(account, temResponse.getPortrait_id());  

						}
					}
				}
				else
				{
					// The user was already cached and added to Database above; this MAC is set on
					// that same object afterwards.
					user.setRouter_mac(DataCache.getInstance().getDeviceinfo().getMacAddress());
					if(DataCache.getInstance().getDeviceinfo().getRouter_name()!=null)
					{
						DataCache.getInstance().getmRouterStatus().setName(DataCache.getInstance().getDeviceinfo().getRouter_name());
					}
				}
				// A non-empty router name from the reply overrides the name set from device info
				// just above.
				if(temResponse.getRouter_name()!=null&&!temResponse.getRouter_name().equals(""))
				{
					DataCache
					.getInstance()
					.getmRouterStatus()
					.setName(temResponse.getRouter_name());
				}
				Log.i("Current Time","login time : "+user.getLoginTime());
				new RouterManager().routerBaseInfo(null);
			} else {
				if (!adminUser)
				{
					DataCache.getInstance().getConfig().clearIP();
				}
				
			}

			msg.obj = temResponse;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAdminUser() {
		return adminUser;
	}

	public void setAdminUser(boolean adminUser) {
		this.adminUser = adminUser;
	}
}
