/*
 * Sends health-mode query results to a Handler as code 72. OnResponse calls the parent, returns if
 * mTimer is null, otherwise stops it and posts the GetHealthModeResponse, or null when the reply
 * is null; sendTimeOutMessage posts the same code with null after the parent's handling.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetHealthModeResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetHealthModeResponseListener extends HttpResponse{

	public GetHealthModeResponseListener(Handler handler) {
		super(handler);
	}


	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 72;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}

	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
        // Returning here means no code 72 message is sent for this reply.
        if(mTimer == null) { return; }
        else{ stopTimer(); }
		
		Message msg = new Message();
        msg.what = 72;
		if(response == null){
			Log.i("GetHealthMode", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		GetHealthModeResponse resInfo = (GetHealthModeResponse) response;
		@SuppressWarnings("unused")
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
