/*
 * On a status-200 UpdateTokenResponse, refreshes the cached user's TTL and sets the login time to
 * now. Nothing is ever sent to the Handler, and a timeout is ignored. A reply is used only while a
 * timer is held, and the base OnResponse runs first.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.TimeUtil;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.UpdateTokenResponse;

/**
 * 更新token监听类。
 */
public class UpdateTokenResponseListener extends HttpResponse
{

	public UpdateTokenResponseListener(Handler handler)
	{
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		// 超时不做处理
	}
	
	@Override
	public <R> void OnResponse(R response)
	{
		super.OnResponse(response);
		
		if(mTimer == null)
		{
			return;
		}
		
		stopTimer();
		
		if(null == response)
		{
			Log.i("GatewayMobile", "response is null");
		}
		else
		{
			UpdateTokenResponse temResponse = (UpdateTokenResponse) response;
			
			if(temResponse.getStatusCode() == 200)
			{
				UserInfo user = DataCache.getInstance().getUserInfo();
				
				try
				{
					// If TTL parsing throws, setLoginTime is skipped too, so the login time stays
					// unchanged.
					user.setTTL(Integer.parseInt(temResponse.getTTL()));
					user.setLoginTime(TimeUtil.getCurrentTimeMS());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}						
			}
			
		}
	}
	
}
