/*
 * Passes the outcome of a request to an Android Handler as a Message whose what is 12. A timeout
 * and a reply use that same code. A reply is forwarded only while a timer is held, and that timer
 * is stopped first. obj carries the NoBodyResponse, or null when no reply came.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class AdminPasswordChangeListener extends HttpResponse
{
	public AdminPasswordChangeListener(Handler handler)
	{
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		// The base timeout handling runs before the what-12 message is sent.
		super.sendTimeOutMessage();
		
		Message msg = new Message();
		msg.what = 12;
		msg.obj = null;
		
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public <R> void OnResponse(R response) 
	{	
		super.OnResponse(response);
		
		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
		
		Message msg = new Message();
		msg.what = 12;
		
		if (null == response)
		{
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			
			if( null != mHandler )
			{
				mHandler.sendMessage(msg);
			}
		}
		else
		{
			NoBodyResponse temResponse = (NoBodyResponse) response;
			temResponse.getStatusCode();
			
			msg.obj = temResponse;
			
			if( null != mHandler )
			{
			  mHandler.sendMessage(msg);
			}
		}
	}

}
