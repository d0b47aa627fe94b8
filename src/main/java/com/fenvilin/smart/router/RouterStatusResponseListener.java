/*
 * Handles the router status reply with what code 64. OnResponse stores any non-null
 * RouterStatusResponse in DataCache. On a 200 status it also copies the MAC and name into the
 * cached user info, then posts the reply to the Handler. A timeout runs the base timeout step
 * first and then posts code 64 with a null obj.
 */
package com.fenvilin.smart.router;

import java.net.HttpURLConnection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RouterStatusResponse;

public class RouterStatusResponseListener extends HttpResponse {
	
	public RouterStatusResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 64;
		RouterStatusResponse response = null;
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
		message.what = 64;
		
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			RouterStatusResponse status = null;
			message.obj = status;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		RouterStatusResponse status = (RouterStatusResponse) response;
		// This runs before the status check, so the cache takes the reply even when the code is
		// not 200.
		DataCache.getInstance().updateRouterStatus(status);
		
		if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
			// A missing MAC is set to "0" on the reply object itself, so both the user info and
			// the handler see "0". The name is copied without a check and may be null.
			if(status.getMac()==null)
				status.setMac("0");
			
			DataCache.getInstance().getUserInfo().setRouter_mac(status.getMac());
			DataCache.getInstance().getUserInfo().setRoute_name(status.getName());
		}
		message.obj = status;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
