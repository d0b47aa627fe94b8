/*
 * Posts guest Wi-Fi query results to a Handler under code 302. A reply arriving while mTimer is
 * set stops the timer and is sent as a GetGuestWiFiResponse; a null reply or a timeout sends a
 * null obj after logging or parent timeout handling.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetGuestWiFiResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetGuestWiFiResponseListener extends HttpResponse{

	public GetGuestWiFiResponseListener(Handler handler) {
		super(handler);
	}


	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 302;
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
        msg.what = 302;
		if(response == null){
			Log.i("GetGuestWiFiRes", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		// Only GetGuestWiFiResponse instances are accepted; another type fails the cast before
		// posting.
		GetGuestWiFiResponse resInfo = (GetGuestWiFiResponse) response;
		@SuppressWarnings("unused")
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
