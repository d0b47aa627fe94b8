/*
 * Relays the outcome of a router-rename request to the handler as message 68. On a 200 status, it
 * also stores the name set through setRouter_name into the cached router status. A timeout posts
 * the same code with a null object, so the receiver must treat null as failure. setRouter_name
 * must be called before the reply arrives, or a null name is stored.
 */
package com.fenvilin.smart.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class UpdateRouterNameResponseListener extends HttpResponse {
	private String router_name;

	public UpdateRouterNameResponseListener(Handler handler) {
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 68;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R r) {
		super.OnResponse(r);
		// If no timer is set, the reply is ignored and no message is sent.
		if (mTimer == null) {
			return;
		}
		stopTimer();
		Message msg = new Message();
		msg.what = 68;
		if (r == null) {
			Log.i("UpdateRouterName", "response is null");
			msg.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;
		}
		
		NoBodyResponse response = (NoBodyResponse)r;
		int code = response.getStatusCode();
		if(code == 200) {
			DataCache.getInstance().getmRouterStatus().setName(router_name);
		}
		
		msg.obj = response;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}
}
