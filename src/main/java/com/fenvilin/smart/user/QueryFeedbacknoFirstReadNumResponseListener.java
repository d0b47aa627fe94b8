/*
 * Forwards a QueryFeedbackNoFirstReadNumResponse to an Android Handler as a Message with what 205.
 * A timeout and a missing reply both send obj null. A reply is only used while a timer is held,
 * and that timer is stopped first.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.QueryFeedbackNoFirstReadNumResponse;

public class QueryFeedbacknoFirstReadNumResponseListener extends HttpResponse{

	public QueryFeedbacknoFirstReadNumResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 205;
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
		msg.what = 205;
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
			// The reply is passed on whatever its status; a reply of another type throws
			// ClassCastException.
			QueryFeedbackNoFirstReadNumResponse temResponse = (QueryFeedbackNoFirstReadNumResponse) response;
			
			msg.obj = temResponse;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);	
			}
		}
		
	}
}
