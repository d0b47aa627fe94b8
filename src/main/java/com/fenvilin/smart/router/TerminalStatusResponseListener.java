/*
 * Refreshes the cached terminal list from a status reply and reports it to a Handler with what
 * code 51. The cache is changed only for a non-null reply that arrives while mTimer is set. A
 * timeout or a null reply posts code 51 with a null obj and leaves the list as it was.
 */
package com.fenvilin.smart.router;

import java.net.HttpURLConnection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.TerminalStatusResponse;

public class TerminalStatusResponseListener extends HttpResponse {

	public TerminalStatusResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 51;
		TerminalStatusResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// A null mTimer ends the call with no message and no cache change.
		if (mTimer == null)
			return;
		stopTimer();
		Message message = new Message();
		message.what = 51;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			TerminalStatusResponse res = null;
			message.obj = res;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		TerminalStatusResponse res = (TerminalStatusResponse) response;
		// A 200 reply replaces the cached list with res.getList(). Any other code clears the list,
		// so a failed refresh leaves the cache empty rather than stale.
		if (res.getStatusCode() == HttpURLConnection.HTTP_OK) {
			DataCache.getInstance().setTerminalList(res.getList());
		} else {
			DataCache.getInstance().clearTerminalList();
		}
		message.obj = res;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}
}
