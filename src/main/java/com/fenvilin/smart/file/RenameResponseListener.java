/*
 * Relays the outcome of a rename request to a Handler as what code 117, with the NoBodyResponse as
 * obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class RenameResponseListener extends HttpResponse {

	public RenameResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 117;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}
		
		Message msg = new Message();
		msg.what = 117;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		// A reply of any type other than NoBodyResponse throws a ClassCastException here, after
		// the timer has already been stopped.
		NoBodyResponse renameResponse = (NoBodyResponse)response;
		
		renameResponse.getStatusCode();
		
		msg.obj = renameResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
