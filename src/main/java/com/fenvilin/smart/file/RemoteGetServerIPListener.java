/*
 * Receives the server IP lookup reply, stamps it with the resid the caller set on the listener,
 * and posts it to the Handler as what code 133. Timeouts and null replies post 133 with a null
 * obj.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;

public class RemoteGetServerIPListener extends HttpResponse {

	private String resid;

	public RemoteGetServerIPListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 133;
		msg.obj = null;

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		
		super.OnResponse(response);
		if (mTimer == null) {
			return;
		} else {
			stopTimer();
		}

		Message msg = new Message();
		msg.what = 133;
		if (response == null) {
			Log.i("SmartRouter", "UploadGetServiceIp is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;
		}

		RemoteRequestloadFileResponse remoteRequestloadFileResponse = (RemoteRequestloadFileResponse) response;
		// Without this the handler would get a reply with no resid to tie it to the request that
		// asked for it.
		remoteRequestloadFileResponse.setResid(resid);
		
		msg.obj = remoteRequestloadFileResponse;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

}
