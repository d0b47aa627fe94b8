/*
 * Handles the reply to a remote download file request. The caller sets resid and path on the
 * listener beforehand, and the reply is stamped with that path. If its error code is "0", a server
 * IP lookup is started for the same resid through FileManager instead of posting anything. Other
 * replies, including one with a null error code, are stamped with resid and posted as what code
 * 135; timeouts and null replies post 135 with a null obj.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;

public class RemoteDownloadFileInfoListener extends HttpResponse {

	/**
	 * Set through setResid before the request is sent and stays null otherwise; it is copied onto
	 * the reply or passed to the lookup.
	 */
	private String resid;
	private String path;

	public RemoteDownloadFileInfoListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 135;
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
		msg.what = 135;

		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;
		}

		RemoteRequestloadFileResponse remoteDownloadFileInfoResponse = (RemoteRequestloadFileResponse) response;
		remoteDownloadFileInfoResponse.setPath(path);
		// 请求成功后获取服务器IP
		if (remoteDownloadFileInfoResponse.getError_code() != null
				&& remoteDownloadFileInfoResponse.getError_code()
						.equals("0")) {
			// Only error code "0" starts the lookup, with false where the upload listener passes
			// true. Any other code posts 135 with the reply, its resid set, so the download service
			// counts the failure.
			FileManager fileManager = new FileManager();
			fileManager.RemoteGetServerIp(mHandler, resid, false);
		} else {
			remoteDownloadFileInfoResponse.setResid(resid);
			msg.obj = remoteDownloadFileInfoResponse;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
