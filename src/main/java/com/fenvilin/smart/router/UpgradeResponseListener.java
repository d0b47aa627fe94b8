/*
 * Forwards the result of an upgrade request to the handler as message 31. The object is the
 * response when one arrives, or null when the reply is null or the timer expires.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class UpgradeResponseListener extends HttpResponse {

	public UpgradeResponseListener(Handler handler) {
		super(handler);
	}
	
	/**
	 * super.sendTimeOutMessage() is not called here; only the null message 31 is posted.
	 */
	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 31;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R r) {
		super.OnResponse(r);
		// If no timer is set, the reply is ignored and no message is sent.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message msg = new Message();
		msg.what = 31;
		if (r == null) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;
		}
		
		NoBodyResponse response = (NoBodyResponse)r;
		response.getStatusCode();
		
		msg.obj = response;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
