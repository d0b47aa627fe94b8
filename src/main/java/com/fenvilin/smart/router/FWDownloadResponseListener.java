/*
 * Passes the firmware-download start reply to a Handler as code 96. sendTimeOutMessage and a null
 * response both post obj null; a non-null reply is cast to NoBodyResponse and posted as obj after
 * mTimer is stopped.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class FWDownloadResponseListener extends HttpResponse{

	public FWDownloadResponseListener(Handler handler) {
		super(handler);
	}

	
	public void sendTimeOutMessage() {
		Message msg = new Message();
        msg.what = 96;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}


	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
        // With no timer running the method returns and the Handler gets nothing for this call.
        if(mTimer == null) { return; }
        else{ stopTimer(); }
		
		Message msg = new Message();
        msg.what = 96;
		if(response == null){
			Log.i("FWDownload", "response is null");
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
