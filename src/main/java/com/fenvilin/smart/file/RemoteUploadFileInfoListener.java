/*
 * Handles the reply to a remote upload file request, mirroring the download listener with what
 * code 131. The reply gets the listener's path. An error code of "0" hands the handler and resid
 * to FileManager.RemoteGetServerIp and posts nothing here, while any other code, or a null one, is
 * stamped with resid and posted as 131. Timeouts and null replies post 131 with a null obj.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;

public class RemoteUploadFileInfoListener extends HttpResponse {

	private String resid;
	private String path;
	
	public RemoteUploadFileInfoListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 131;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		
		super.OnResponse(response);
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}

		Message msg = new Message();
		msg.what = 131;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		RemoteRequestloadFileResponse remoteUploadFileInfoResponse = (RemoteRequestloadFileResponse)response;
		// The path is set before the error code is checked, so both branches see it, though only
		// the failure branch posts this object.
		remoteUploadFileInfoResponse.setPath(path);
		
		// 请求成功后获取服务器IP
		if (remoteUploadFileInfoResponse.getError_code() != null
				&& remoteUploadFileInfoResponse.getError_code()
						.equals("0")) {
			// Only error code "0" starts the lookup, passing true where the download listener
			// passes false. Any other error code posts 131 with the reply, its resid set, so the
			// upload service counts the failure.
			FileManager fileManager = new FileManager();
			fileManager.RemoteGetServerIp(mHandler, resid, true);
		} else {
			remoteUploadFileInfoResponse.setResid(resid);
			msg.obj = remoteUploadFileInfoResponse;
			if(mHandler != null){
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
