/*
 * Delivers the outcome of a router-disk format request to a Handler under code 66. OnResponse
 * first lets the parent see the response, then stops mTimer and posts either the NoBodyResponse or
 * null; the timeout path posts null directly.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class FormatRouterDiskResponseListener extends HttpResponse{
	

	public FormatRouterDiskResponseListener(Handler handler) {
		super(handler);
	}


	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 66;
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
        msg.what = 66;
		// A null reply is logged and posted with obj null, the same shape as a timeout message.
		if(response == null){
			Log.i("FormatRouterDisk", "response is null");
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
