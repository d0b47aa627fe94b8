/*
 * Passes router initial-configuration replies to a Handler as code 47. OnResponse skips the
 * parent's OnResponse, requires mTimer to be set, stops it, and posts the NoBodyResponse or null;
 * the timeout path posts null with no parent call.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class RouterInitConfigListener extends HttpResponse{

	public RouterInitConfigListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 47;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}

	public <R> void OnResponse(R response) {
        // Without a timer the reply produces no message.
        if(mTimer == null) { return; }
        else{ stopTimer(); }
		
		Message msg = new Message();
        msg.what = 47;
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		NoBodyResponse resInfo = (NoBodyResponse) response;
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
