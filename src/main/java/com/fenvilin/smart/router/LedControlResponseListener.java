/*
 * Posts LED control replies to a Handler as code 82. The caller stores the requested setting with
 * setmLed_control before the reply arrives; on a 200 status OnResponse copies it into the
 * LedControlResponse, so the handler gets the requested value alongside the reply.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.LedControlResponse;

public class LedControlResponseListener extends HttpResponse{

	/**
	 * Requested LED setting kept until the reply comes back; null if never set.
	 */
	private String mLed_control;
	
	public LedControlResponseListener(Handler handler) {
		super(handler);
	}


	
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
        msg.what = 82;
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
        msg.what = 82;
		if(response == null){
			Log.i("LedControl", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}
		LedControlResponse resInfo = (LedControlResponse) response;
		int ret = resInfo.getStatusCode();
		// Only a 200 status gets the stored value; other statuses are posted without it.
		if(ret == 200){
			resInfo.setClose_led(mLed_control);
		}
		msg.obj = resInfo;
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}


	public String getmLed_control() {
		return mLed_control;
	}


	public void setmLed_control(String mLed_control) {
		this.mLed_control = mLed_control;
	}

}
