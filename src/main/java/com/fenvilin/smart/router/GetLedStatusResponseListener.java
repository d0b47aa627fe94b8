/*
 * Reports LED-status query replies to a Handler as code 316, carrying the GetLedStatusResponse or
 * null. The reply path depends on mTimer still being set and stops it before posting; the timeout
 * path runs the parent's timeout handling and then posts null.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetLedStatusResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetLedStatusResponseListener extends HttpResponse{
	
	public GetLedStatusResponseListener(Handler handler){
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 316;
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
        msg.what = 316;
		// A null reply is logged under the IntelligentRouter tag and reaches the Handler with obj
		// null.
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		GetLedStatusResponse resInfo = (GetLedStatusResponse) response;
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
