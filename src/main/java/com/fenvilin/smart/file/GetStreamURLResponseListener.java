package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.GetStreamURLResponse;
import com.fenvilin.smart.http.message.HttpResponse;

/**
 * Posts what 123 carrying a GetStreamURLResponse, or null.
 */
public class GetStreamURLResponseListener extends HttpResponse {

	/**
	 * Set both before the reply arrives. OnResponse copies them into the response, so the
	 * handler knows which file and size the stream URL belongs to.
	 */
	private String filePath;
	private String size;

	public GetStreamURLResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 123;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// With no running timer the reply is dropped unposted; otherwise the timer stops before
		// posting.
		if(mTimer == null){
			return;
		}else{
			stopTimer();
		}
		
		Message msg = new Message();
		msg.what = 123;
		
		// Same as a timeout: 123 with null obj.
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		// Another response type throws ClassCastException.
		GetStreamURLResponse getStreamURLResponse = (GetStreamURLResponse)response;
		// Must happen before posting so the handler sees the path and size on the reply.
		getStreamURLResponse.setFilePath(filePath);
		getStreamURLResponse.setSize(size);
		
		msg.obj = getStreamURLResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
