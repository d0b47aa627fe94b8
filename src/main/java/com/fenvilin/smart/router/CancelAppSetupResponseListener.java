/*
 * Forwards a cancel reply, or its timeout, to a Handler as a message with what 90. obj is null for
 * a timeout or a null reply and otherwise holds the NoBodyResponse. Nothing is posted when mTimer
 * is null, and a null mHandler means the built message is simply dropped.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class CancelAppSetupResponseListener extends HttpResponse
{
	private String app_id;
	
	public CancelAppSetupResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 90;
		msg.obj = null;
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public <R> void OnResponse(R response)
	{
		super.OnResponse(response);
		if (mTimer == null)
		{
			return;
		} 

		stopTimer();

		Message msg = new Message();
		msg.what = 90;
		if (response == null)
		{
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if (mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}

		// Any reply type other than NoBodyResponse makes this cast throw ClassCastException.
		NoBodyResponse Response = (NoBodyResponse) response;
		Response.getStatusCode();

		msg.obj = Response;
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
}
