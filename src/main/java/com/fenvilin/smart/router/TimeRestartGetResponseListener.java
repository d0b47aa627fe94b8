/*
 * Relays the scheduled-restart query reply to a Handler with what code 314. OnResponse stops the
 * timer and posts the TimeRestartResponse in obj. sendTimeOutMessage skips the base method and
 * posts code 314 with a null obj, the same as a null reply.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.TimeRestartResponse;

public class TimeRestartGetResponseListener extends HttpResponse {

	public TimeRestartGetResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message message = new Message();
		message.what = 314;
		TimeRestartResponse restartResponse = null;
		message.obj = restartResponse;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Nothing is posted when mTimer is null.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message message = new Message();
		message.what = 314;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			TimeRestartResponse restResponse = null;
			message.obj = restResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		// The reply is forwarded whatever its status. A type other than TimeRestartResponse fails
		// this cast.
		TimeRestartResponse restResponse = (TimeRestartResponse) response;
		restResponse.getStatusCode();
		message.obj = restResponse;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
