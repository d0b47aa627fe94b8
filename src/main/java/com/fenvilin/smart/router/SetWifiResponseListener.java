/*
 * Handles the reply to a Wi-Fi settings request that covers both bands. The caller fills the six
 * fields through the setters before the reply arrives. On a 200 reply OnResponse passes the fields
 * to DataCache.UpdateCurrentWiFi and then posts the reply to the Handler with what code 41. A
 * timeout or a null reply posts code 41 with a null obj and leaves the cache unchanged.
 */
package com.fenvilin.smart.router;

import java.net.HttpURLConnection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class SetWifiResponseListener extends HttpResponse{
	/**
	 * These are the values the cache receives on success. Any field never set is passed along as
	 * null.
	 */
	private String name24g;
	private String password24g;
	private String enable_wifi_24;
	private String name5g;
	private String password5g;
	private String enable_wifi_5;
	
	public SetWifiResponseListener(Handler handle) {
		super(handle);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 41;
		NoBodyResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Returns with no message and no cache change when mTimer is null.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message message = new Message();
		message.what = 41;
		
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			NoBodyResponse re = null;
			message.obj = re;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		NoBodyResponse re =(NoBodyResponse) response;
		// Only a 200 status updates the cache. Other codes are still forwarded under code 41, so
		// failures and successes share one message code.
		if( re.getStatusCode() == HttpURLConnection.HTTP_OK){
			DataCache.getInstance().UpdateCurrentWiFi(this.name24g, this.password24g, this.enable_wifi_24, this.name5g, this.password5g, this.enable_wifi_5);
		}
		message.obj = re;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}


	public String getName24g() {
		return name24g;
	}



	public void setName24g(String name24g) {
		this.name24g = name24g;
	}



	public String getPassword24g() {
		return password24g;
	}



	public void setPassword24g(String password24g) {
		this.password24g = password24g;
	}



	public String getEnable_wifi_24() {
		return enable_wifi_24;
	}



	public void setEnable_wifi_24(String enable_wifi_24) {
		this.enable_wifi_24 = enable_wifi_24;
	}



	public String getName5g() {
		return name5g;
	}



	public void setName5g(String name5g) {
		this.name5g = name5g;
	}



	public String getPassword5g() {
		return password5g;
	}



	public void setPassword5g(String password5g) {
		this.password5g = password5g;
	}



	public String getEnable_wifi_5() {
		return enable_wifi_5;
	}



	public void setEnable_wifi_5(String enable_wifi_5) {
		this.enable_wifi_5 = enable_wifi_5;
	}
}
