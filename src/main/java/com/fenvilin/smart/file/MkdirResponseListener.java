/*
 * Relays the outcome of a make-directory request to a Handler as what code 107, with the
 * NoBodyResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class MkdirResponseListener extends HttpResponse {

	public MkdirResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 107;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// With no timer set, the reply is dropped and nothing is posted; otherwise the timer is
		// stopped before any message is built.
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}
		
		Message msg = new Message();
		msg.what = 107;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		NoBodyResponse mkdirResponse = (NoBodyResponse) response;
		
		mkdirResponse.getStatusCode();
		
		msg.obj = mkdirResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
