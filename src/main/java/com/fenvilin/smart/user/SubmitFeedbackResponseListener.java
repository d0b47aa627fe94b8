/*
 * Forwards the outcome of a request to an Android Handler as a Message with what 201. A timeout
 * sends obj null. A reply is used only while a timer is held, which is stopped before the
 * NoBodyResponse, or null when none arrived, goes out as obj.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class SubmitFeedbackResponseListener extends HttpResponse
{

	public SubmitFeedbackResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 201;
		msg.obj = null;

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {

		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
		
		Message msg = new Message();
		msg.what = 201;
		if(null == response)
		{
			Log.i("SmartRouter", "response is null");
			msg.obj = null;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);		
			}
		}
		else
		{
			// No status is read; every reply is forwarded.
			NoBodyResponse temResponse = (NoBodyResponse) response;
			
			msg.obj = temResponse;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);	
			}
		}
	}

}
