/*
 * Reply listener that FileManager.Delete attaches to its FmsHttpClient; the delete reply has the
 * same response type as copy and move, so the caller's Handler tells them apart only by what.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.MoveORCopyORDeleteResponse;

/**
 * Posts what 115 carrying a MoveORCopyORDeleteResponse, or null when none came back.
 */
public class DeleteResponseListener extends HttpResponse {

	public DeleteResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		// The base sendTimeOutMessage is not called; only this message is posted.
		Message msg = new Message();
		msg.what = 115;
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
		msg.what = 115;
		
		// Same as a timeout: 115 with null obj.
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		// A reply of any other type throws ClassCastException at this cast instead of being
		// posted.
		MoveORCopyORDeleteResponse deleteResponse = (MoveORCopyORDeleteResponse)response;
		
		msg.obj = deleteResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
