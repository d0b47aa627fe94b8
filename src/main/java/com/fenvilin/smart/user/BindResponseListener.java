/*
 * Forwards the outcome of a request to an Android Handler as a Message with what 6, for both a
 * timeout and a reply. A reply is handled only while a timer is held, and the timer is stopped
 * first. On status 200 a new RouterManager is asked for router status before the NoBodyResponse is
 * sent as obj.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

public class BindResponseListener extends HttpResponse {

	private String account;
	
	public BindResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		Message msg = new Message();
		msg.what = 6;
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
		msg.what = 6;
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
			
			int result = temResponse.getStatusCode();
			
			if(result == 200)
			{
				// Only a 200 status triggers the router status query; replies with other codes are
				// still forwarded unchanged.
				RouterManager mRouterManager=new RouterManager();
 				mRouterManager.routerStatus(null);
			}

			
			msg.obj = temResponse;
			
		
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);
			}			
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
		
}
