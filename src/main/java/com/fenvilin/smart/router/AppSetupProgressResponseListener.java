/*
 * Forwards a progress reply, or its timeout, to a Handler as a message with what 88. obj is null
 * for a timeout or a null reply and otherwise holds the AppSetupProgressResponse. No message is
 * sent when mTimer is null, and the status code is left for the handler to inspect.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.AppSetupProgressResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class AppSetupProgressResponseListener extends HttpResponse
{
	public AppSetupProgressResponseListener(Handler handler) {
		super(handler);

	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 88;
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
		msg.what = 88;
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

		AppSetupProgressResponse Response = (AppSetupProgressResponse) response;
		Response.getStatusCode();

		msg.obj = Response;
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}
}
