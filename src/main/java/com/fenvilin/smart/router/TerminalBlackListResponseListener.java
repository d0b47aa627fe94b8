/*
 * Relays a terminal blacklist query reply to a Handler with what code 308. OnResponse stops the
 * timer and posts the TerminalStatusResponse in obj. A timeout calls the base step and then posts
 * code 308 with a null obj, so a timeout and a null reply look the same.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.TerminalStatusResponse;

public class TerminalBlackListResponseListener extends HttpResponse{

	public TerminalBlackListResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 308;
		TerminalStatusResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// The reply is dropped with no message when mTimer is null.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message message = new Message();
		message.what = 308;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			TerminalStatusResponse statusResponse = null;
			message.obj = statusResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		// The list is not read or cached here. The whole reply goes to the handler whatever its
		// status code.
		TerminalStatusResponse statusResponse =(TerminalStatusResponse) response;
		 statusResponse.getStatusCode();
		 
		message.obj = statusResponse;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
