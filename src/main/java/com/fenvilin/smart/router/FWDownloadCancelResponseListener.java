/*
 * Relays the firmware-download-cancel reply to a Handler as message code 98, with the
 * NoBodyResponse as obj, or null on timeout or a null response. OnResponse acts only while mTimer
 * is set and stops it before posting.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class FWDownloadCancelResponseListener extends HttpResponse{

	public FWDownloadCancelResponseListener(Handler handler) {
		super(handler);

	}

	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 98;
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
        msg.what = 98;
		if(response == null){
			Log.i("FWDownloadCancel", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		// Any reply that is not a NoBodyResponse throws ClassCastException here, before anything
		// is posted.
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
