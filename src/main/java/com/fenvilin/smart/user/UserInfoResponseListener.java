/*
 * Turns the reply to a user-info request into a Handler message with what = 0xCF, caching the
 * nickname in DataCache when the status is 200. A null reply and a timeout both send the same code
 * with a null obj, so receivers must check obj before using it.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.GetUserInfoResponse;
import com.fenvilin.smart.http.message.HttpResponse;

public class UserInfoResponseListener  extends HttpResponse {

	public UserInfoResponseListener(Handler handler) {
		super(handler);
	}
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 0xCF;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}  
	public <R> void OnResponse(R response)  
	{        	
		// A null inherited mTimer ends the call with no message at all; UserManager starts the
		// timer before executing the request.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message msg = new Message();
		msg.what = 0xCF;
	
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;
		}
		// Any reply that is not a GetUserInfoResponse makes this cast throw ClassCastException.
		GetUserInfoResponse getUserInfoResponse = (GetUserInfoResponse)response;
		if (getUserInfoResponse.getStatusCode() == 200) { 
			DataCache.getInstance().getUserInfo().setNickName(getUserInfoResponse.getNickname());
		}
		// The reply is forwarded whatever its status, so receivers must read getStatusCode
		// themselves.
		msg.obj = getUserInfoResponse;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}   

}
