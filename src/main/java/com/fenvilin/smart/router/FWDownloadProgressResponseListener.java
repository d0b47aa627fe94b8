/*
 * Forwards firmware-download progress replies to a Handler under code 300. A reply is posted only
 * if mTimer is still set; the timer is stopped, then the FWDownloadProgressResponse goes out as
 * obj, while a timeout or null reply posts a null obj.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.FWDownloadProgressResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class FWDownloadProgressResponseListener extends HttpResponse{

	public FWDownloadProgressResponseListener(Handler handler) {
		super(handler);
	}


	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 300;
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
        msg.what = 300;
		if(response == null){
			Log.i("FWDownloadProgress", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		// The cast assumes the caller delivers an FWDownloadProgressResponse; any other type
		// throws before the message is sent.
		FWDownloadProgressResponse resInfo = (FWDownloadProgressResponse) response;
		
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
				
	}

}
