/*
 * Delivers network-info replies to a Handler under code 37. After the parent sees the reply,
 * OnResponse requires mTimer to be set, stops it, and posts the GetNetworkInfoResponse as obj or
 * null for a null reply; sendTimeOutMessage posts null after the parent's timeout handling.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetNetworkInfoResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetNetworkInfoResponseListener extends HttpResponse{


	public GetNetworkInfoResponseListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 37;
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
        msg.what = 37;
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		// A reply of another type throws ClassCastException and nothing is posted.
		GetNetworkInfoResponse resInfo = (GetNetworkInfoResponse) response;
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
