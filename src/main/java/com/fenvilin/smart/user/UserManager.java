/*
 * Starts each user, account and feedback request without waiting for its result. Every method
 * picks a base URL from DataCache (cloud HTTPS, cloud HTTP, the router's sysEntry or the API URL),
 * builds an FmsHttpClient with a remote flag and a key, attaches a response listener bound to the
 * caller's Handler, names the method, fills a request message and executes it. A return of true
 * means only that the request was dispatched; false marks a failed precondition, and the result
 * itself reaches the caller through the Handler.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.util.Log;

import com.fenvilin.smart.common.BqsPwdEnc;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.MD5;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.api.AdminPasswordChange;
import com.fenvilin.smart.http.api.Bind;
import com.fenvilin.smart.http.api.FindPassword;
import com.fenvilin.smart.http.api.GetCodeMessage;
import com.fenvilin.smart.http.api.GetListDevice;
import com.fenvilin.smart.http.api.GetUserInfo;
import com.fenvilin.smart.http.api.Login;
import com.fenvilin.smart.http.api.LoginP;
import com.fenvilin.smart.http.api.Logout;
import com.fenvilin.smart.http.api.QueryFeedback;
import com.fenvilin.smart.http.api.QueryFeedbackNoFirstReadNum;
import com.fenvilin.smart.http.api.Register;
import com.fenvilin.smart.http.api.RelateDevice;
import com.fenvilin.smart.http.api.SubmitFeedback;
import com.fenvilin.smart.http.api.UNBind;
import com.fenvilin.smart.http.api.UpdateNickName;
import com.fenvilin.smart.http.client.FmsHttpClient;
import com.fenvilin.smart.service.WorkerService;

/**
 * Holds no state of its own; every value comes from the DataCache singleton at call time, so calls
 * made before login or device discovery see whatever DataCache holds then.
 */
public class UserManager {
	
	// Shared key used for requests made before a user-specific secret is known
	private static final String SKYWIFI_APPID = "YOUR_SKYWIFI_APP_KEY";
	
	public UserManager() {
		
	}
	
	/**
	 * Logs in a cloud user against the HTTPS base URL, signing with the shared app key because no
	 * user secret exists yet.
	 */
	public boolean login(Handler handler, final String mac, final String username, 
			final String password, final String ttype, final String ostype, 
			final String osversion, final String t_company, final String deviceId
			) {		
		Log.i("IntelligentRouter", "Skywifi Login enter!");
		
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		  
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, SKYWIFI_APPID); 
		// The listener keeps the account, the plain password and the device id for use when the
		// reply arrives; only the request carries the encoded form.
		LoginResponseListener responseCallback = new LoginResponseListener(handler);
		responseCallback.setAccount(username);
		responseCallback.setAdminUser(false);
		responseCallback.setPassword(password);
		responseCallback.setDeviceID(deviceId);
		
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("login");
    	
		Login requestMessage = new Login();
		// The password goes out only after BqsPwdEnc encoding, unlike register, which sends its
		// password as given.
		String afterForm = BqsPwdEnc.enc(password);
		requestMessage.SetRequestData(username, afterForm, ttype, ostype, osversion, t_company, deviceId, mac);
		
    	// The timer starts before execute, so a reply that comes back at once still finds it
    	// running; UserInfoResponseListener, for one, drops any reply that arrives while its timer
    	// is null.
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Logs in as the router's administrator over the local route (isRemote false) to the router's
	 * sysEntry URL; it returns false without sending when DataCache reports the router
	 * unreachable.
	 */
	public boolean login_p(Handler handler, final String adminName, final String adminPassword, final String deviceId
			) {

		Log.i("IntelligentRouter", "login_p enter!");
		if (DataCache.getInstance().canAccessRouter() == false) {
			return false;
		}
		String baseURL = DataCache.getInstance().getDeviceinfo().getSysEntry(); 
		
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, false, SKYWIFI_APPID); 
		LoginResponseListener responseCallback = new LoginResponseListener(handler);
		// The listener records Constants.ADMIN_USER as the account rather than the adminName that
		// was passed in.
		responseCallback.setAccount(Constants.ADMIN_USER);
		responseCallback.setAdminUser(true);
		responseCallback.setPassword(adminPassword);
		responseCallback.setDeviceID(deviceId);
		
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("login_p");
    	
		LoginP requestMessage = new LoginP();
		// The password is sent as an MD5 digest.
		requestMessage.SetRequestData(adminName, MD5.md5(adminPassword), deviceId);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Asks for a message code and reads no user state, so it works before any login.
	 */
	public boolean getMessageCode(Handler handler, final String phone, final String vcode, 
			final String codeid, final String code_type
			) {

		Log.i("SmartRouter", "GetMessageCode enter!");
		
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		  
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, SKYWIFI_APPID); 
		GetMessageCodeResponseListener responseCallback = new GetMessageCodeResponseListener(handler);
		
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("get_message_code");
    	
    	GetCodeMessage requestMessage = new GetCodeMessage();
		requestMessage.SetRequestData(phone, vcode, codeid, code_type);
    	
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	/**
	 * Registers a new account on the cloud HTTPS URL, signed with the shared app key.
	 */
	public boolean register(Handler handler, final String code, 
			final String account, final String password, final String deviceid
			) {

		Log.i("IntelligentRouter", "Register enter!");
		
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		  
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, SKYWIFI_APPID); 
		RegisterResponseListener responseCallback = new RegisterResponseListener(handler);

		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("register");
    	
		Register requestMessage = new Register();
		requestMessage.SetRequestData(code, account, password, deviceid);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Binds a user to the router over the local route, signing with the current user's secret key;
	 * it returns false when DataCache reports the router unreachable.
	 */
	public boolean bind(Handler handler, final String newUserName, final String keyCode
			) {

		Log.i("IntelligentRouter", "Bind enter!");
		if (DataCache.getInstance().canAccessRouter() == false) {
			return false;
		}
		String baseURL = DataCache.getInstance().getDeviceinfo().getSysEntry();
		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, false, token); 
		BindResponseListener responseCallback = new BindResponseListener(handler);
		responseCallback.setAccount(newUserName);
		
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("bind");
    	
    	Bind requestMessage = new Bind();
		// The third request field is always null here.
		requestMessage.SetRequestData(newUserName, keyCode, null);
		
		// A logged-in user sends their session token; otherwise the client carries a fixed
		// 40-character string of '1' characters.
		if(DataCache.getInstance().isLogin()){
			httpClient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		else{
			httpClient.setToken("1111111111"
				+"1111111111"
				+"1111111111"
				+"1111111111");
		}
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Fetches the profile from the cloud using the user's secret key and the session token from
	 * DataCache.getToken(); a null base URL is not checked here.
	 */
	public boolean getUserInfo(Handler handler) {
		
		Log.i("IntelligentRouter", "getUserInfo enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, token);  	
		UserInfoResponseListener responseCallback = new UserInfoResponseListener(handler);
		
		httpClient.setResponseListener(responseCallback);
		httpClient.setMethod("get_userinfo");
		httpClient.setToken(DataCache.getInstance().getToken());
		GetUserInfo requestMessage = new GetUserInfo();
		
    	responseCallback.startTimer();
		httpClient.execute(requestMessage);
        
		return true;
	}
	
	/**
	 * Returns false without sending when the cloud HTTPS URL is not configured.
	 */
	public boolean updateNickName(Handler handler, final String user_id, final String session_id, final String newNickName) {

		Log.i("IntelligentRouter", "updateNickName enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		
		if (baseURL == null)
			return false;

		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, token); 
		UpdateNickNameResponseListener responseCallback = new UpdateNickNameResponseListener(handler);
		// The listener keeps the new name so it can apply it once the reply succeeds.
		responseCallback.setNickName(newNickName);
		
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("updateuserinfo");
    	httpClient.setToken(DataCache.getInstance().getUserInfo().getToken());
    	UpdateNickName requestMessage = new UpdateNickName();
		requestMessage.SetRequestData(user_id, session_id, newNickName);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * An admin unbinds through the router's sysEntry over the local route, and gets false when no
	 * device info is cached. Any other user goes through the cloud HTTPS URL as a remote request.
	 */
	public boolean unbind(Handler handler, String toBeDelUserName
			) {

		Log.i("IntelligentRouter", "UNBind enter!");
		String baseURL = null;
		boolean isRemote = false;
		if (DataCache.getInstance().getUserInfo().isAdmin()) 
		{
			if (DataCache.getInstance().getDeviceinfo() != null) {
				baseURL = DataCache.getInstance().getDeviceinfo().getSysEntry();
			}
			else {
				baseURL = null;
			}
			isRemote = false;
		} else {
			baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
			isRemote = true;
		}
		if (baseURL == null) {
			return false;
		}
		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, isRemote, token); 
		
		UNBindResponseListener responseCallback = new UNBindResponseListener(handler);
		responseCallback.setAccount(toBeDelUserName);
		
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("unbind");
    	
    	UNBind requestMessage = new UNBind();
		// isRemote also goes into the request body, so the message layout follows the chosen
		// route.
		requestMessage.SetRequestData(toBeDelUserName, isRemote);
		httpClient.setToken(DataCache.getInstance().getUserInfo().getToken());
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Logs a cloud user out, authenticating with the secret key and the session token from
	 * DataCache.getToken().
	 */
	public boolean skywifiLogout(Handler handler
			) {

		Log.i("IntelligentRouter", "Skywifi Login enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		
		if (baseURL == null)
			return false;

		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, token);
		LogoutResponseListener responseCallback = new LogoutResponseListener(handler);
		String session_id = DataCache.getInstance().getToken();

		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("logout");
		httpClient.setToken(session_id);
    	
    	Logout requestMessage = new Logout();
		requestMessage.SetRequestData(false);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Logs the admin out through the API URL. Unlike every other method here, it starts no timer
	 * and queues the request on WorkerService instead of executing it directly.
	 */
	public boolean adminLogout(Handler handler
			) { 

		Log.i("IntelligentRouter", "Logout enter!");
		String baseURL = DataCache.getInstance().getAPIHttpURL();
		
		if (baseURL == null)
			return false;

		// The no-argument constructor receives no remote flag or key; only the endpoint is set
		// explicitly.
		FmsHttpClient httpClient = new FmsHttpClient(); 
		LogoutResponseListener responseCallback = new LogoutResponseListener(handler);
		
		httpClient.setEndpointURL(baseURL);
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("logout");
    	
    	Logout requestMessage = new Logout();
		requestMessage.SetRequestData(true);
		
		WorkerService.getInstance().pushTask(requestMessage, responseCallback ,httpClient);
		
		return true;
	}
	
	/**
	 * Chooses the logout path by the cached admin flag and passes a null Handler, so no caller is
	 * told the outcome, and the boolean result is discarded.
	 */
	public void logout () { 
		if (DataCache.getInstance().getUserInfo().isAdmin()){
			adminLogout(null);
		}
		else {
			skywifiLogout(null);
		}
	}
	
	/**
	 * Changes the admin password through the API URL, with the remote flag taken from DataCache.
	 * The session id goes both on the client and into the request body, together with the method
	 * name.
	 */
	public boolean adminPasswordChange(Handler handler, final String oldPwd, final String newPwd
			) {

		Log.i("IntelligentRouter", "adminPasswdChange enter!");
		String baseURL = DataCache.getInstance().getAPIHttpURL();
		
		if (baseURL == null)
			return false;

		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		boolean isRemote = DataCache.getInstance().isRemote();
		String session_id = DataCache.getInstance().getToken();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, isRemote, token); 
		AdminPasswordChangeListener responseCallback = new AdminPasswordChangeListener(handler);
		
		httpClient.setToken(session_id);
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("admin_passwd_change");
    	
    	AdminPasswordChange requestMessage = new AdminPasswordChange();
		requestMessage.SetRequestData(oldPwd, newPwd, isRemote, session_id, "admin_passwd_change");
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Resets a password by phone and code; it signs with the shared app key because the user
	 * cannot log in at this point.
	 */
	public boolean findPassword(Handler handler, final String phone, 
			final String code, final String passwd
			) {

		Log.i("IntelligentRouter", "findPassword enter!");

		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String token = SKYWIFI_APPID;
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, token); 
		FindPasswordResponseListener responseCallback = new FindPasswordResponseListener(handler);
		
		httpClient.setEndpointURL(DataCache.getInstance().getConfig().getSkyHomeHttps());
		httpClient.setResponseListener(responseCallback);
    	httpClient.setMethod("find_password");
		FindPassword requestMessage = new FindPassword();
		requestMessage.SetRequestData(code, phone, passwd);
		httpClient.setResponseListener(responseCallback);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Sends feedback to the cloud HTTP (not HTTPS) URL as a non-remote client using the app key.
	 * Admins attach the router id and get false when no device info is cached; other users send
	 * their session token and a null router id.
	 */
	public boolean submitFeedback(Handler handler, final String msg_type, final String lan, 
			final String user_id, final String phone, final String msg_text
			) {

		Log.i("IntelligentRouter", "submitFeedback enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttp();
		
		if (baseURL == null)
			return false;

		String token = SKYWIFI_APPID;
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, false, token); 
		SubmitFeedbackResponseListener responseCallback = new SubmitFeedbackResponseListener(handler);
		
		httpClient.setResponseListener(responseCallback);
		String router_id = null;
		if (DataCache.getInstance().getUserInfo().isAdmin()) 
		{
			if (DataCache.getInstance().getDeviceinfo() != null) {
				router_id = DataCache.getInstance().getDeviceinfo().getRouter_id();
			}
			else {
				return false;
			}
		} else {
			// skywifi login
			httpClient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		
		SubmitFeedback requestMessage = new SubmitFeedback();
		requestMessage.SetRequestData(msg_type, lan, user_id, phone, msg_text, router_id);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Pages through feedback, passing curPageNum and countPerPage through unchecked; it picks the
	 * identity the same way as submitFeedback.
	 */
	public boolean getFeedback(Handler handler, 
			final int curPageNum, final int countPerPage
			) {

		Log.i("IntelligentRouter", "getFeedback enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttp();
		
		if (baseURL == null)
			return false;

		String token = SKYWIFI_APPID;
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, false, token); 
		QueryFeedbackResponseListener responseCallback = new QueryFeedbackResponseListener(handler);
		
		httpClient.setResponseListener(responseCallback);
		String router_id = null;
		if (DataCache.getInstance().getUserInfo().isAdmin()) 
		{
			if (DataCache.getInstance().getDeviceinfo() != null) {
				router_id = DataCache.getInstance().getDeviceinfo().getRouter_id();
			}
			else {
				return false;
			}
		} else {
			// skywifi login
			httpClient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		
		QueryFeedback requestMessage = new QueryFeedback();
		requestMessage.SetRequestData(curPageNum, countPerPage, router_id);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Asks how many feedback replies are still unread, picking the identity as submitFeedback
	 * does; the request carries only the router id, which is null for non-admin users.
	 */
	public boolean queryNoFirstReadNum(Handler handler) {
		Log.i("SmartRouter", "queryNoFirstReadNum enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttp();
		
		if (baseURL == null) {
			return false;
		}

		String token = SKYWIFI_APPID;
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, false, token); 
		QueryFeedbacknoFirstReadNumResponseListener responseCallback = new QueryFeedbacknoFirstReadNumResponseListener(handler);
		
		httpClient.setResponseListener(responseCallback);
		String router_id = null;
		if (DataCache.getInstance().getUserInfo().isAdmin()) 
		{
			if (DataCache.getInstance().getDeviceinfo() != null) {
				router_id = DataCache.getInstance().getDeviceinfo().getRouter_id();
			}
			else {
				return false;
			}
		} else {
			// skywifi login
			httpClient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		
		QueryFeedbackNoFirstReadNum requestMessage = new QueryFeedbackNoFirstReadNum();
		requestMessage.SetRequestData( router_id);
		
    	responseCallback.startTimer();
    	httpClient.execute(requestMessage);
		
		return true;
	}
	
	/**
	 * Lists the devices tied to the cloud account, using the secret key and the session token from
	 * DataCache.getToken(); a null base URL is not checked.
	 */
	public boolean getListDevice(Handler handler) {
		
		Log.i("IntelligentRouter", "getListDevice enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, token); 	
		GetListDeviceResponseListener responseCallback = new GetListDeviceResponseListener(handler);
		
		httpClient.setResponseListener(responseCallback);
		httpClient.setToken(DataCache.getInstance().getToken());
		GetListDevice requestMessage = new GetListDevice();
		
    	responseCallback.startTimer();
		httpClient.execute(requestMessage);
		         
		return true;
	}
	
	/**
	 * Relates a device to the user on the cloud. The request carries only user_id, while the
	 * device name and MAC stay with the listener for handling the reply.
	 */
	public boolean relateDevice(Handler handler, final String user_id, final String device_name, final String device_mac) {
		
		Log.i("IntelligentRouter", "relateDevice enter!");
		String baseURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String token = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient httpClient = new FmsHttpClient(baseURL, true, token); 	
		RelateDeviceResponseListener responseCallback = new RelateDeviceResponseListener(handler);
		responseCallback.setDevice_mac(device_mac);
		responseCallback.setDevice_name(device_name);
		
		httpClient.setResponseListener(responseCallback);
		httpClient.setToken(DataCache.getInstance().getToken());
		RelateDevice requestMessage = new RelateDevice();
		requestMessage.SetRequestData(user_id);
		
    	responseCallback.startTimer();
		httpClient.execute(requestMessage);
		
		return true;
	}
}
