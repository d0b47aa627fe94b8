/*
 * Reports the result of a delete-sleep-item request to a Handler as message code 80. Both the
 * timeout path and a null response post obj null, so the receiver sees the same message in either
 * case; a real reply posts its NoBodyResponse.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class DeleteSleepItemResponseListener extends HttpResponse{

	public DeleteSleepItemResponseListener(Handler handler) {
		super(handler);
	}


	public void sendTimeOutMessage() {
		// The parent's timeout handling runs first, then this class posts its own code.
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 80;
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
        msg.what = 80;
		if(response == null){
			Log.i("DeleteSleepItem", "response is null");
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
