/*
 * Forwards an app-list reply, or a timeout, to a Handler as message 55 after syncing DataCache. On
 * status 200 with a list, it stores the list and, if one is present, the router model; on any
 * other status or a null list, it clears the cached apps. A null reply or a null mTimer touches
 * nothing.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.AppInfoResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class AppInfoResponseListener extends HttpResponse
{
		
	public AppInfoResponseListener(Handler handler) {
		super(handler);

	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 55;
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
		msg.what = 55;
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

		AppInfoResponse Response = (AppInfoResponse) response;
		if(Response.getStatusCode() == 200 && Response.getList() != null)
		{
			// 对应用列表进行处理存储
			DataCache.getInstance().addAppList(Response.getList());

			// A null or empty model keeps the previously stored one.
			if (Response.getModel() != null && !Response.getModel().equals("")) {
				DataCache.getInstance().getmRouterStatus().setModel(Response.getModel());
			}
		} else {
			DataCache.getInstance().clearAppList();
		}

		msg.obj = Response;		
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}

}
