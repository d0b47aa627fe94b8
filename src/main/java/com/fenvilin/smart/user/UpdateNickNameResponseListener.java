/*
 * On a status-200 reply, stores the nick name set on this listener into the cached user. It then
 * forwards the reply to an Android Handler as a Message with what 209. A timeout and a missing
 * reply send obj null. A reply is used only while a timer is held, which is stopped first.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class UpdateNickNameResponseListener extends HttpResponse{

	private String nickName;
	
	public UpdateNickNameResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		Message msg = new Message();
		msg.what = 209;
		msg.obj = null;
		
		if(mHandler != null)
		{		
			mHandler.sendMessage(msg);		
		}
	}
	
	@Override
	public <R> void OnResponse(R response) 
	{
		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
			
		Message msg = new Message();
		msg.what = 209;
		
		if(response == null)
		{
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
		
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);		
			}
		}
		else
		{
			NoBodyResponse nReponse = (NoBodyResponse) response;
			int result = nReponse.getStatusCode();
			
			if( result == 200)
			{
				// Needs a cached user. The nick name must be given via setNickName before the
				// reply, or null is stored.
				DataCache.getInstance().getUserInfo().setNickName(nickName);
			}
			
			Log.i("UpdateNickName","updatenickname response is "+nReponse.getStatusCode());
			
			msg.obj = nReponse;
			
			if(mHandler != null)
			{		
				mHandler.sendMessage(msg);		
			}
		}
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
