/*
 * Hands a GetListDeviceResponse to an Android Handler as a Message with what 211. The base class
 * sees every reply first. Then, only while a timer is held, the timer is stopped and the cast
 * response, or null if none came, goes out as obj. A timeout sends obj null.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetListDeviceResponse;
import com.fenvilin.smart.http.message.HttpResponse;

/**
 * 获取路由器云端列表监听类。
 */
public class GetListDeviceResponseListener extends HttpResponse {

	public GetListDeviceResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 211;
		msg.obj = null;

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {

		super.OnResponse(response);
		if (mTimer == null) {
			return;
		}

		stopTimer();

		Message msg = new Message();
		msg.what = 211;
		if (null == response) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {
			// A reply of any other type throws ClassCastException.
			GetListDeviceResponse temResponse = (GetListDeviceResponse) response;
			temResponse.getStatusCode();

			msg.obj = temResponse;

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
}
