/*
 * Relays the reply to an upload metadata request to a Handler as what code 103, with the
 * UploadMetaResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.UploadMetaResponse;

public class UpLoadMetaResponseListener extends HttpResponse {

	public UpLoadMetaResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 103;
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
		msg.what = 103;
		
		// A null reply and a timeout both post 103 with a null obj, so the handler sees them the
		// same way.
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		UploadMetaResponse uploadMetaResponse = (UploadMetaResponse)response;
		
		uploadMetaResponse.getStatusCode();
		
		msg.obj = uploadMetaResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
