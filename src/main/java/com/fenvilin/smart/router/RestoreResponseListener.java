/*
 * Relays restore replies to a Handler under code 33. The reply path stops mTimer, if set, and
 * posts the NoBodyResponse or null; the timeout path posts null directly without calling the
 * parent.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class RestoreResponseListener extends HttpResponse{

	public RestoreResponseListener(Handler handler) {
		super(handler);
	}


	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 33;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}
	
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		if(mTimer == null) { return; }
        else{ stopTimer(); }
		Message msg = new Message();
        msg.what = 33;
		// Null replies are logged and posted with obj null, matching the timeout message.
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
		@SuppressWarnings("unused")
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}


}
