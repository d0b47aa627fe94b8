/*
 * Forwards a reply, or its timeout, to a Handler as a message with what 94. obj is null on a
 * timeout or a null reply and otherwise holds the AppDownloadResponse cast from it. Nothing is
 * posted when mTimer is null, and the status code is not acted on here.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.AppDownloadResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class AppDownloadResponseListener extends HttpResponse
{
	public AppDownloadResponseListener(Handler handler) {
		super(handler);

	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 94;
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
		msg.what = 94;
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

		AppDownloadResponse Response = (AppDownloadResponse) response;
		Response.getStatusCode();

		msg.obj = Response;
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}
}
