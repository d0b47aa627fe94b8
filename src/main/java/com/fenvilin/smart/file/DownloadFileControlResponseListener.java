package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.DownloadFileControlResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class DownloadFileControlResponseListener extends HttpResponse {

	public DownloadFileControlResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		// Base timeout handling runs before 142 is posted.
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 142;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		
		super.OnResponse(response);
		// With no running timer the reply is dropped unposted; otherwise the timer stops first.
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}
		
		Message msg = new Message();
		msg.what = 142;
		
		// Same as a timeout: 142 with null obj.
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		// No status check. The handler resends the resids of a non-200 reply.
		DownloadFileControlResponse downloadFileControlResponse = (DownloadFileControlResponse)response;
		
		msg.obj = downloadFileControlResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

}
