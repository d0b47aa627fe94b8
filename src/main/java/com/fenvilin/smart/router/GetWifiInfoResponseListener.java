/*
 * Relays Wi-Fi info replies to a Handler as code 35, with the GetWifiInfoResponse as obj. The
 * handler cannot tell a timeout from a null reply, since both post code 35 with obj null.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetWifiInfoResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetWifiInfoResponseListener extends HttpResponse{

	public GetWifiInfoResponseListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 35;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}


	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
		// The timer must still be set for the reply to be posted; it is stopped before the message
		// is built.
		if(mTimer == null) { return; }
        else{ stopTimer(); }
				
		Message msg = new Message();
        msg.what = 35;
		if(response == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		GetWifiInfoResponse resInfo = (GetWifiInfoResponse) response;
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
