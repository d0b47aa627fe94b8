/*
 * Hands the outcome of a request to an Android Handler as a Message with what 14. A timeout sends
 * obj null. A reply is handled only while a timer is held, and that timer is stopped before obj is
 * sent with the NoBodyResponse, or null for no reply.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

/**
 * 获取验证码监听类。
 */
public class GetCodeResponseListener extends HttpResponse {

	public GetCodeResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		Message msg = new Message();
		msg.what = 14;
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
		msg.what = 14;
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
			// The cast expects a NoBodyResponse; a reply of any other type throws
			// ClassCastException here.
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
