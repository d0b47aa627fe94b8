/*
 * Forwards network-type detection replies to a Handler as code 306. OnResponse does not call the
 * parent's OnResponse; it goes straight to the mTimer check, stops the timer, and posts the
 * GetNetTypeDetectResponse or null. Timeouts run the parent's handling, then post null under the
 * same code.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetNetTypeDetectResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetNetTypeDetectResponseListener extends HttpResponse{


	public GetNetTypeDetectResponseListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 306;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}


	public <R> void OnResponse(R response) {
		// No timer means no message; the reply goes no further than this check.
		if(mTimer == null) { return; }
        else{ stopTimer(); }
		
		Message msg = new Message();
        msg.what = 306;
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		GetNetTypeDetectResponse resInfo = (GetNetTypeDetectResponse) response;
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}

}
