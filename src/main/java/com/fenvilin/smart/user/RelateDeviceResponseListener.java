/*
 * On status 200, copies the device name and MAC set on this listener into the cached user and the
 * router status. It then forwards the reply to an Android Handler as a Message with what 213.
 * Callers set device_mac and device_name before the reply arrives. A timeout or a missing reply
 * sends obj null, and replies are used only while a timer is held.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class RelateDeviceResponseListener extends HttpResponse {

	private String device_mac;

	private String device_name;

	public RelateDeviceResponseListener(Handler handler)
	{
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() 
	{
		Message msg = new Message();
		msg.what = 213;
		msg.obj = null;
		
		if(mHandler != null)
		{		
			mHandler.sendMessage(msg);		
		}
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
				
		Message msg = new Message();
		msg.what = 213;
		
		if(null == response)
		{
			Log.i("MessageRelateDeviceRes", "response is null");
			msg.obj = null;
			
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
		}
		else
		{

			NoBodyResponse temResponse = (NoBodyResponse) response;
			
			int result = temResponse.getStatusCode();
			
			if( result == 200)
			{
				// Without a cached user, a 200 reply changes neither the user nor the router
				// status.
				if(DataCache.getInstance().getUserInfo() != null)
				{
					DataCache.getInstance().getUserInfo().setRoute_name(this.getDevice_name());
					DataCache.getInstance().getUserInfo().setRouter_mac(this.getDevice_mac());
					// Marks the router status as changed, and sets its name and MAC to the same
					// values given to the user.
					DataCache.getInstance().getmRouterStatus().setChange_relate_router(true);
					DataCache.getInstance().getmRouterStatus().setName(this.getDevice_name());
					DataCache.getInstance().getmRouterStatus().setMac(this.getDevice_mac());


				}
				
				
			}
			
			msg.obj = temResponse;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
			
		}
		
	}

	public String getDevice_mac() {
		return device_mac;
	}

	public void setDevice_mac(String device_mac) {
		this.device_mac = device_mac;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
}
