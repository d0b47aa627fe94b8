/*
 * Reports the outcome of a request to an Android Handler as a Message with what 18. A timeout
 * sends obj null. A reply is sent only while a timer is held, which is stopped first, with the
 * NoBodyResponse as obj, or null if none came.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class FindPasswordResponseListener extends HttpResponse {

	public FindPasswordResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		Message msg = new Message();
		msg.what = 18;
		msg.obj = null;
		
		if(mHandler != null)
		{		
			mHandler.sendMessage(msg);		
		}
	}
	
	@Override
	public <R> void OnResponse(R response)
	{

		// Without a held timer the reply is dropped and no message is sent.
		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
		
		Message msg = new Message();
		msg.what = 18;
		if(null == response)
		{
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);
			}
		}
		else
		{
			NoBodyResponse temResponse = (NoBodyResponse) response;
			
			temResponse.getStatusCode();
			
			msg.obj = temResponse;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);
			}
			
		}
	
	}

}
