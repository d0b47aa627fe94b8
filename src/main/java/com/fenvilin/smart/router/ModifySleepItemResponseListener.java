/*
 * Reports modify-sleep-item results to a Handler as code 78. OnResponse passes the reply to the
 * parent, then posts only if mTimer is set, stopping it first; the obj is the NoBodyResponse, or
 * null for a null reply or after a timeout.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class ModifySleepItemResponseListener extends HttpResponse{

	public ModifySleepItemResponseListener(Handler handler) {
		super(handler);
	}


	public void sendTimeOutMessage() {
		// Parent timeout handling runs before the code 78 message is queued.
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 78;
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
        msg.what = 78;
		if(response == null){
			Log.i("ModifySleepItem", "response is null");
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
