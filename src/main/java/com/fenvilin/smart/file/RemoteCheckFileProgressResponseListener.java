/*
 * Relays the reply to a remote file progress check to a Handler as what code 139, with the
 * RemoteCheckFileProgressResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RemoteCheckFileProgressResponse;

public class RemoteCheckFileProgressResponseListener extends HttpResponse {

	public RemoteCheckFileProgressResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		// The base timeout handling runs before the 139 message with a null obj is posted.
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 139;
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
		msg.what = 139;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		// The reply is forwarded without reading its status, so the handler decides what it means.
		RemoteCheckFileProgressResponse remoteCheckFileProgressResponse = (RemoteCheckFileProgressResponse)response;
		
		msg.obj = remoteCheckFileProgressResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

}
