/*
 * On status 200, when the account set on this listener equals the cached user's account, clears
 * that user's router MAC and requests router status. The reply is then sent to an Android Handler
 * as a Message with what 8. A timeout or a missing reply sends obj null, and replies count only
 * while a timer is held.
 */
package com.fenvilin.smart.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

public class UNBindResponseListener extends HttpResponse {

	private String account;

	public UNBindResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = null;

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {

		if (mTimer == null) {
			return;
		}

		stopTimer();

		Message msg = new Message();
		msg.what = 8;
		if (null == response) {
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {
			NoBodyResponse temResponse = (NoBodyResponse) response;

			int result = temResponse.getStatusCode();

			if (result == 200) {
				// account must be set before a 200 reply, since equals is called on it. A
				// different account leaves the cache untouched.
				if (account.equals(DataCache.getInstance().getUserInfo()
						.getAccount())) {
					DataCache.getInstance().getUserInfo().setRouter_mac(null);

					new RouterManager().routerStatus(null);

				}
			}

			msg.obj = temResponse;

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
