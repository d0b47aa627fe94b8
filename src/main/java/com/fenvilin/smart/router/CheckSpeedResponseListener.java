/*
 * Turns a speed-check reply into a handler message with what 29, carrying the CheckSpeedResponse
 * or null. OnResponse stops the shared mTimer before posting, and sendTimeOutMessage posts the
 * same code with a null obj.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.CheckSpeedResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class CheckSpeedResponseListener extends HttpResponse{

	public CheckSpeedResponseListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 29;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}


	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
        // A null mTimer ends the call with nothing posted; otherwise the timer is stopped first.
        if(mTimer == null) { return; }
        else{ stopTimer(); }
		
		Message msg = new Message();
        msg.what = 29;
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		CheckSpeedResponse resInfo = (CheckSpeedResponse) response;
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
