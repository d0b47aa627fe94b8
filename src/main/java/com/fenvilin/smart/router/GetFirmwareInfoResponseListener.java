/*
 * Hands firmware-info replies to a Handler as message code 70, with the GetFirmwareInfoResponse as
 * obj. Timeouts run the parent's timeout logic, then post code 70 with a null obj, so a null obj
 * means either a timeout or a null reply.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetFirmwareInfoResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class GetFirmwareInfoResponseListener extends HttpResponse{

	public GetFirmwareInfoResponseListener(Handler handler) {
		super(handler);
	}


	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 70;
        msg.obj = null;
        if(mHandler != null)
        {
        	mHandler.sendMessage(msg);
        }
	}

	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
        // The timer is stopped before any message is built, and a missing timer skips posting
        // entirely.
        if(mTimer == null) { return; }
        else{ stopTimer(); }
		
		Message msg = new Message();
        msg.what = 70;
		if(response == null){
			Log.i("GetFirmwareInfo", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		GetFirmwareInfoResponse resInfo = (GetFirmwareInfoResponse) response;
		@SuppressWarnings("unused")
		int ret = resInfo.getStatusCode();
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}

}
