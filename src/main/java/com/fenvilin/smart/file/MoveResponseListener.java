/*
 * Relays the outcome of a move request to a Handler as what code 111, with the
 * MoveORCopyORDeleteResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.MoveORCopyORDeleteResponse;

public class MoveResponseListener extends HttpResponse {

	public MoveResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 111;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		// The base OnResponse runs first, then the timer check decides whether this reply is
		// handled at all.
		super.OnResponse(response);
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}
		
		Message msg = new Message();
		msg.what = 111;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		// The cast throws a ClassCastException if any other response type arrives, before anything
		// is posted.
		MoveORCopyORDeleteResponse moveResponse = (MoveORCopyORDeleteResponse)response;
		
		moveResponse.getStatusCode();
		
		msg.obj = moveResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
