/*
 * Relays the reply to a remote upload-end request to a Handler as what code 137, with the
 * RemoteUploadFileEndResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RemoteUploadFileEndResponse;

public class RemoteUploadFileEndListener extends HttpResponse {

	public RemoteUploadFileEndListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 137;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		
		super.OnResponse(response);
		// A reply that arrives while mTimer is null is dropped; otherwise the timer is stopped
		// before the message is built.
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}

		Message msg = new Message();
		msg.what = 137;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		RemoteUploadFileEndResponse remoteUploadFileEndResponse = (RemoteUploadFileEndResponse)response;
		
		msg.obj = remoteUploadFileEndResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

}
