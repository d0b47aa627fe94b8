/*
 * Forwards a QueryFeedbackResponse to an Android Handler as a Message with what 203. A timeout
 * sends obj null. A reply is used only while a timer is held, which is stopped before the cast
 * reply, or null if none arrived, is sent as obj.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.QueryFeedbackResponse;

public class QueryFeedbackResponseListener extends HttpResponse
{

	public QueryFeedbackResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 203;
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
		msg.what = 203;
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
			// No status check is made; every non-null reply reaches the handler.
			QueryFeedbackResponse temResponse = (QueryFeedbackResponse) response;
			
			msg.obj = temResponse;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);	
			}
		}
		
	}

}
