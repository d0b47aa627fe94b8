/*
 * Forwards a setup reply, or its timeout, to a Handler as a message with what 86. obj is null for
 * a timeout or a null reply and otherwise holds the NoBodyResponse. Nothing is posted when mTimer
 * is null, and the status is not checked here.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class AppSetupResponseListener extends HttpResponse
{
	public AppSetupResponseListener(Handler handler) {
		super(handler);

	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 86;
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
		msg.what = 86;
		if (response == null)
		{
			Log.i("AppSetup", "response is null");
			msg.obj = null;
			if (mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			return;
		}

		NoBodyResponse Response = (NoBodyResponse) response;
		Response.getStatusCode();

		msg.obj = Response;
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}
}
