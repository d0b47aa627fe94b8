/*
 * Relays the reply to a task progress query to a Handler as what code 126, with the
 * QueryTaskProgressResponse as obj, or null on timeout or a null reply.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.QueryTaskProgressResponse;

public class QueryTaskProgressResponseListener extends HttpResponse {

	public QueryTaskProgressResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 126;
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
		msg.what = 126;
		
		if(response == null){
			Log.i("IntelligentRouter", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}
		
		QueryTaskProgressResponse queryTaskProgressResponse = (QueryTaskProgressResponse)response;
		
		queryTaskProgressResponse.getStatusCode();
		
		msg.obj = queryTaskProgressResponse;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

	}
}
