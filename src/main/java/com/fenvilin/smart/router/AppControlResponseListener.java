/*
 * Forwards the app-control reply, or a timeout, to a Handler as message 57. On status 200 it first
 * writes the caller-supplied app_id, limits and control into DataCache. The four fields must be
 * set through the setters before the reply arrives; otherwise null values reach updataApp and
 * setControl. A null reply or a null mTimer skips the cache update.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.AppControlResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class AppControlResponseListener extends HttpResponse
{
	private String control;
	private String app_id;
	private String limit_download;
	private String limit_upload;
	
	public AppControlResponseListener(Handler handler) {
		super(handler);

	}

	@Override
	public void sendTimeOutMessage()
	{
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 57;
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
		// With no timer running, the reply is dropped and no message is sent.
		if (mTimer == null)
		{
			return;
		} 

		stopTimer();


		Message msg = new Message();
		msg.what = 57;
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

		AppControlResponse Response = (AppControlResponse) response;
		if(Response.getStatusCode() == 200)
		{
			// The argument order is upload then download, the reverse of the field declarations.
			// Any status other than 200 leaves both the cache and the response unchanged.
			DataCache.getInstance().updataApp(app_id,limit_upload,limit_download,control);
			Response.setControl(control);
		}

		msg.obj = Response;
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}

	}

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getLimit_download() {
		return limit_download;
	}

	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}

	public String getLimit_upload() {
		return limit_upload;
	}

	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}
}
