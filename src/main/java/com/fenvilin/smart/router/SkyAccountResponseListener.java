/*
 * Relays the account info reply to a Handler with what code 49. OnResponse stops the timer and
 * posts the SkyAccountInfoResponse in obj. A timeout posts code 49 with a null obj. Neither method
 * calls its base-class method.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.SkyAccountInfoResponse;

public class SkyAccountResponseListener extends HttpResponse{

	public SkyAccountResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message message = new Message();
		message.what = 49;
		SkyAccountInfoResponse response = null;
		message.obj = response;
		
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		// OnResponse starts here without super.OnResponse, and it returns with no message when
		// mTimer is null.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message message = new Message();
		message.what = 49;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			SkyAccountInfoResponse skyResponse = null;
			message.obj = skyResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		// Any non-null reply is passed on as is. A type other than SkyAccountInfoResponse makes
		// the cast throw ClassCastException.
		SkyAccountInfoResponse skyResponse = (SkyAccountInfoResponse) response;
		skyResponse.getStatusCode();	
		message.obj = skyResponse;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
