/*
 * Relays the reply to a dynamic IP setting request to a Handler with what code 45. OnResponse
 * stops the timer and posts the InternetSetResponse as obj. A timeout runs the base timeout step
 * and then posts code 45 with a null obj, just as a null reply does.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.InternetSetResponse;

public class SetDynamicIPResponseListener extends HttpResponse{
	
	public SetDynamicIPResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 45;
		InternetSetResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// A null mTimer ends the call with no message sent.
		if (mTimer == null)
			return;
		
		stopTimer();
		Message message = new Message();
		message.what = 45;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			InternetSetResponse res = null;
			message.obj = res;
			if (mHandler != null){
				mHandler.sendMessage(message);
			}
			return;
		}
		// Every non-null reply is forwarded regardless of status. The cast requires an
		// InternetSetResponse or it throws ClassCastException.
		InternetSetResponse res =(InternetSetResponse) response;
		res.getStatusCode();
		message.obj = res;
		if (mHandler != null){
			mHandler.sendMessage(message);
		}
	}
}
