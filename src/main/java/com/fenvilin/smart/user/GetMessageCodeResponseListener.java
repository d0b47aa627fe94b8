/*
 * Forwards the outcome of a request to an Android Handler as a Message with what 16, used alike
 * for a timeout and a reply. Replies are ignored unless a timer is held. Otherwise the timer is
 * stopped and the NoBodyResponse, or null when none came, is sent as obj.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class GetMessageCodeResponseListener extends HttpResponse{

	public GetMessageCodeResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage()
	{	
		Message msg = new Message();
		msg.what = 16;
		msg.obj = null;

		
		if(mHandler != null)
		{		
			mHandler.sendMessage(msg);		
		}
	}

	@Override
	public <R> void OnResponse(R response)
	{

		// The base OnResponse is not called, so handling starts with this timer check.
		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
		
		Message msg = new Message();
		msg.what = 16;
		if(null == response)
		{
			Log.i("GatewayMobile", "response is null");
			msg.obj = null;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);		
			}
		}
		else
		{
			NoBodyResponse temResponse=(NoBodyResponse) response;
			temResponse.getStatusCode();

			msg.obj = temResponse;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);		
			}
		}
	}

}
