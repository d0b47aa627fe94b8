/*
 * Relays the outcome of a disk uninstall request to a Handler as what code 124, with the
 * NoBodyResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class UninstallDiskResponseListener extends HttpResponse {

	public UninstallDiskResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 124;
		msg.obj = null;
		// If mHandler is null the timeout is dropped without notice; the same check guards every
		// send.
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
		msg.what = 124;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		NoBodyResponse uninstallDiskResponse = (NoBodyResponse)response;
		
		uninstallDiskResponse.getStatusCode();
		
		msg.obj = uninstallDiskResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
