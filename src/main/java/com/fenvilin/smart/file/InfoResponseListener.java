/*
 * Turns the reply to an info request into a Handler message with what code 101, carrying the
 * InfoResponse, or a null obj when the reply is null.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.InfoResponse;

public class InfoResponseListener extends HttpResponse {

	public InfoResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 101;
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
		msg.what = 101;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		InfoResponse infoResponse = (InfoResponse)response;
		
		infoResponse.getStatusCode();
		
		msg.obj = infoResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
