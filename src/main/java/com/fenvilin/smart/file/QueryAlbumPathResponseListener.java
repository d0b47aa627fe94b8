/*
 * Handles the reply to an album backup path query: on status 200 it stores the returned album path
 * in the shared DataCache, then posts what code 84 to the Handler with the reply as obj. Timeouts
 * and null replies post 84 with a null obj.
 */
package com.fenvilin.smart.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.QueryAlbumPathResponse;

public class QueryAlbumPathResponseListener extends HttpResponse {

	public QueryAlbumPathResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 84;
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
		msg.what = 84;
		if(response == null){
			Log.i("LedControl", "response is null") ;
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			return ;
		}

		QueryAlbumPathResponse queryAlbumPathResponse= (QueryAlbumPathResponse)response;

		int status = queryAlbumPathResponse.getStatusCode();
		
		// Any status other than 200 leaves the cached path unchanged, but the reply is still
		// posted with its status code.
		switch(status){
		case 200:
			DataCache.getInstance().setAlbumBackupPath(queryAlbumPathResponse.getAlbum_path());
			break;
		default:
			break;
		}
	

		msg.obj = queryAlbumPathResponse;
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}

}
