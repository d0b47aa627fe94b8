/*
 * Delivers discovery results to DeviceDiscovery's handler as message 23. The message carries the
 * response, or null on a null reply or a timeout, and either case ends the blocking wait there.
 */
package com.fenvilin.smart.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.DiscoveryResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class DiscoveryResponseListener extends HttpResponse {

	public DiscoveryResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 23;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R r) {
		// Unlike the router listeners, this does not call super.OnResponse. If no timer is set,
		// the reply is ignored.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message msg = new Message();
		msg.what = 23;
		if (r == null) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;
		}
		
		DiscoveryResponse response = (DiscoveryResponse)r;
		response.getStatusCode();
		
		msg.obj = response;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
