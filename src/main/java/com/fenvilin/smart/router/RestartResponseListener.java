/*
 * Sends router-restart replies to a Handler as code 25, with the NoBodyResponse as obj.
 * sendTimeOutMessage posts the same code with null and does not call the parent's timeout method.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class RestartResponseListener extends HttpResponse{
	
	public RestartResponseListener(Handler handler){
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 25;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
		
	}

	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Posting depends on mTimer still being set; it is stopped before the message is created.
		if(mTimer == null) { return; }
        else{ stopTimer(); }
		Message msg = new Message();
        msg.what = 25;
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
