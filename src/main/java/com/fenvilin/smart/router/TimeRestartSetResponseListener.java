/*
 * Relays the reply to a scheduled-restart setting request to a Handler with what code 312.
 * OnResponse stops the timer and posts the NoBodyResponse in obj. sendTimeOutMessage skips the
 * base method and posts code 312 with a null obj.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class TimeRestartSetResponseListener extends HttpResponse {

	public TimeRestartSetResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message message = new Message();
		message.what = 312;
		NoBodyResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Returns with no message when mTimer is null.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message message = new Message();
		message.what = 312;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			NoBodyResponse res = null;
			message.obj = res;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		// Any non-null reply is forwarded unchecked, and a wrong type throws ClassCastException
		// here.
		NoBodyResponse res = (NoBodyResponse) response;
		res.getStatusCode();
		message.obj = res;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

}
