/*
 * Reports the result of one request to a Handler as a message with what code 58. OnResponse stops
 * the timer and forwards the reply in obj. sendTimeOutMessage posts the same code with a null obj,
 * so the receiver sees a timeout and a null reply the same way.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class RouterSleepResponseListener extends HttpResponse{

	public RouterSleepResponseListener(Handler handle) {
		super(handle);
	}

	@Override
	public void sendTimeOutMessage() {
		Message message = new Message();
		message.what = 58;
		NoBodyResponse response =null;
		message.obj = response;
		
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Nothing is posted when mTimer is null, so a reply that arrives without a held timer is
		// dropped.
		if (mTimer == null)
			return;
		stopTimer();
		Message message = new Message();
		message.what = 58;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			NoBodyResponse noresponse =null;
			message.obj = noresponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		// Any non-null reply is forwarded whatever its status code, and a reply that is not a
		// NoBodyResponse makes this cast throw ClassCastException.
		NoBodyResponse noresponse =(NoBodyResponse) response;
		noresponse.getStatusCode();
		message.obj = noresponse;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
