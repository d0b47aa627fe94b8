/*
 * Handles the reply to a control request for one terminal. The caller sets the terminal's fields
 * through the setters before sending. On a 200 reply OnResponse pushes the MAC, name, limits and
 * permission flags into DataCache.updateTerminal, then posts the reply with what code 53. A
 * timeout or a null reply posts code 53 with a null obj and changes no cache.
 */
package com.fenvilin.smart.router;

import java.net.HttpURLConnection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.message.HttpResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class TerminalControlResponseListener extends HttpResponse{

	/**
	 * These strings are passed unchanged into the cache on success. Any field left unset goes as
	 * null.
	 */
	private String can_internet;
	private String limit_upload;
	private String limit_download;
	private String mac;
	
	private String can_store_public;
	private String can_store_private;
	
	private String name;
	
	private String priority;

	public TerminalControlResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message message = new Message();
		message.what = 53;
		NoBodyResponse response = null;
		message.obj = response;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// With a null mTimer the method returns with no message and no cache update.
		if (mTimer == null){
			return;
		}
		
		stopTimer();
		Message message = new Message();
		message.what = 53;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			NoBodyResponse nobody = null;
			message.obj = nobody;
			if (mHandler != null)
				mHandler.sendMessage(message);
			return;
		}
		NoBodyResponse nobody = (NoBodyResponse) response;
		if (nobody.getStatusCode() == HttpURLConnection.HTTP_OK) {
			// The argument order is MAC, name, upload, download, internet, then private before
			// public storage. This differs from the field order, so a change on either side must
			// keep the two aligned.
			DataCache.getInstance().updateTerminal(this.getMac(), this.getName(),
					this.getLimit_upload(),this.getLimit_download(),
					this.getCan_internet(),this.getCan_store_private(),
					this.getCan_store_public());
		}
		message.obj = nobody;
		if (mHandler != null)
			mHandler.sendMessage(message);
	}



	public String getCan_internet() {
		return can_internet;
	}


	public void setCan_internet(String can_internet) {
		this.can_internet = can_internet;
	}


	public String getLimit_upload() {
		return limit_upload;
	}


	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}


	public String getLimit_download() {
		return limit_download;
	}


	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}


	public String getMac() {
		return mac;
	}


	public void setMac(String mac) {
		this.mac = mac;
	}


	public String getCan_store_public() {
		return can_store_public;
	}


	public void setCan_store_public(String can_store_public) {
		this.can_store_public = can_store_public;
	}


	public String getCan_store_private() {
		return can_store_private;
	}


	public void setCan_store_private(String can_store_private) {
		this.can_store_private = can_store_private;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}
	
}
