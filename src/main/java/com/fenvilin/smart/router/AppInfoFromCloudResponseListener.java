/*
 * Forwards the reply for the cloud app list, or a timeout, to a Handler as message 92. When the
 * status is 200, it first stores the list in DataCache through addAppListFromCloud. obj is null on
 * a timeout or a null reply; otherwise it is the AppInfoResponse, whatever its status.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.AppInfoResponse;
import com.fenvilin.smart.http.message.HttpResponse;

/**
 * 云端的应用软件list
 */
public class AppInfoFromCloudResponseListener extends HttpResponse
{
	boolean	isRemote;
	
	public AppInfoFromCloudResponseListener(Handler handler) {
		super(handler);

	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 92;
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
		msg.what = 92;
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
		// A failed status or a null list leaves DataCache untouched, unlike
		// AppInfoResponseListener, which clears its app list in that case.
		if(Response.getStatusCode() == 200 && Response.getList() != null)
		{
			// 对应用列表进行处理存储
			DataCache.getInstance().addAppListFromCloud(Response.getList());
		} 
		msg.obj = Response;		
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

}
