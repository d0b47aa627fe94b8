/*
 * Relays the reply to a dial setting request to a Handler with what code 39. OnResponse stops the
 * timer and posts the InternetSetResponse in obj. A timeout calls the base timeout step and then
 * posts code 39 with a null obj, which matches the null-reply message.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.InternetSetResponse;

public class SetDialResponseListener extends HttpResponse{
	
	public SetDialResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 39;
		InternetSetResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// When mTimer is null the reply is dropped and the handler gets nothing.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message message = new Message();
		message.what = 39;
		
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			InternetSetResponse res = null;
			message.obj = res;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		// No status check is made here, so failing codes reach the handler inside the same code-39
		// message.
		InternetSetResponse res = (InternetSetResponse) response;
		 res.getStatusCode();
		 
		message.obj = res;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
