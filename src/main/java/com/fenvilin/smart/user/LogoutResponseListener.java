/*
 * Sends the outcome of a request to an Android Handler as a Message with what 10, with obj null on
 * a timeout or a missing reply. A reply is forwarded only while a timer is held. The timer is
 * stopped first, and the reply is cast to NoBodyResponse and sent unchanged as obj.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

/**
 * 退出监听类。
 */
public class LogoutResponseListener extends HttpResponse{

	public LogoutResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		Message msg = new Message();
		msg.what = 10;
		msg.obj = null;
		
		
		if(mHandler != null)
		{		
			mHandler.sendMessage(msg);		
		}
	}
	
	@Override
	public <R> void OnResponse(R response)
	{

		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
		
		Message msg = new Message();
		msg.what = 10;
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
			NoBodyResponse temResponse = (NoBodyResponse)response;
			temResponse.getStatusCode();
			
			msg.obj = temResponse;
			
		
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);		
			}
			
		}	
	}
}
