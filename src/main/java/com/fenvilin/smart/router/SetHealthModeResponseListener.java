/*
 * Relays the reply to a health mode setting request to a Handler with what code 74. OnResponse
 * stops the timer and posts the NoBodyResponse in obj. A timeout calls the base step and then
 * posts code 74 with a null obj, the same shape as a null reply.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class SetHealthModeResponseListener extends HttpResponse{

	public SetHealthModeResponseListener(Handler handle) {
		super(handle);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 74;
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
		message.what = 74;
		
		if (response == null) {
			Log.i("SetHealthMode", "response is null");
			NoBodyResponse res = null;
			message.obj = res;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		 // Any non-null reply is forwarded as is, and a type other than NoBodyResponse makes the
		 // cast throw.
		 NoBodyResponse res = (NoBodyResponse) response;
		 res.getStatusCode();	 
		message.obj = res;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
