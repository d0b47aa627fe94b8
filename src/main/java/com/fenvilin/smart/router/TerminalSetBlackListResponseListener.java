/*
 * Relays the reply to a set-blacklist request to a Handler with what code 310. OnResponse stops
 * the timer and posts the NoBodyResponse in obj. A timeout calls the base step and then posts code
 * 310 with a null obj, matching the null-reply message.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class TerminalSetBlackListResponseListener extends HttpResponse {
	
	public TerminalSetBlackListResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 310;
		NoBodyResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Returns without posting when mTimer is null.
		if (mTimer == null) {
			return;
		}	
		stopTimer();
		Message message = new Message();
		message.what = 310;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			NoBodyResponse res = null;
			message.obj = res;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		 // Any non-null reply is forwarded unchecked, and a wrong type makes the cast throw.
		 NoBodyResponse res = (NoBodyResponse) response;
		 res.getStatusCode();	 
		message.obj = res;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
