/*
 * Handles router base-info replies: on a 200 status the response is stored in the DataCache
 * singleton, then posted to a Handler as code 21. Timeouts and null replies post code 21 with a
 * null obj, and the cache is left unchanged.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RouterBaseInfoResponse;

public class RouterBaseInfoResponseListener extends HttpResponse{

	public RouterBaseInfoResponseListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 21;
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
        msg.what = 21;
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		RouterBaseInfoResponse resInfo = (RouterBaseInfoResponse) response;
		int ret = resInfo.getStatusCode();
		// The cache is updated before the message is queued, so handler code reading DataCache
		// after code 21 sees this reply.
		if(ret == 200){
			DataCache.getInstance().updateRouterStatus(resInfo);
		}
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
