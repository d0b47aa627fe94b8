/*
 * Forwards the outcome of a request to an Android Handler as a Message with what 2. A timeout
 * sends obj null. A reply counts only while a timer is held; then the timer is stopped and the
 * NoBodyResponse, or null for no reply, is sent as obj whatever its status.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

/**
 * 注册响应类。
 */
public class RegisterResponseListener extends HttpResponse {

	public RegisterResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 2;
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
		msg.what = 2;

		if (null == response) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {

			NoBodyResponse temResponse = (NoBodyResponse) response;
			temResponse.getStatusCode();
			
			msg.obj = temResponse;

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
}
