/*
 * Performs one blocking discovery request against the cached router IP and returns the device it
 * describes, or null. The constructor starts a looper thread. Its handler receives the listener's
 * message 23, turns it into a Deviceinfo, and wakes the waiting caller through notifyRun.
 * mAnswered is cleared before each request and set on every reply or timeout, so discovery() waits
 * until one of them arrives.
 */
package com.fenvilin.smart.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.api.Discovery;
import com.fenvilin.smart.http.client.FmsHttpClient;
import com.fenvilin.smart.http.message.DiscoveryResponse;

@SuppressLint("HandlerLeak")
public class DeviceDiscovery {
	private MessageSenderThread mSenderThread;
	private Object mSyncObject;
	private boolean mAnswered;
	
	public DeviceDiscovery() {
		mSyncObject = new Object();
		mSenderThread = new MessageSenderThread();
		// The sender thread starts here; getHandler() blocks until its handler exists.
		new Thread(mSenderThread).start();
	}
	
	public Deviceinfo discovery() {
		Log.i("IntelligentRouter", "discovery enter!");
		
		String ip = DataCache.getInstance().getRouterIP();
		String url = "http://" + ip + ":"  + String.valueOf(Constants.ROUTER_PORT);
		FmsHttpClient<DiscoveryResponse> client = new FmsHttpClient<DiscoveryResponse>(url, false, null);
		DiscoveryResponseListener listener = new DiscoveryResponseListener(mSenderThread.getHandler());
		// The flag is cleared before the request runs, so only this request's reply can set it.
		mAnswered = false;
		client.setResponseListener(listener);
		client.setMethod("discovery");
		Discovery param = new Discovery();
		
		listener.startTimer();
		client.execute(param);
		
		synchronized(mSyncObject) {
			try {
				// A wake-up that came before this wait is kept in mAnswered. Interruption is
				// swallowed, and the method returns whatever mRouterDevice holds.
				while (!mAnswered) {
					mSyncObject.wait();
				}
			} catch (Exception e) {
			}
		}
		
		// mRouterDevice is written on the sender thread before notifyRun, and it is read here
		// after the wait.
		return mSenderThread.mRouterDevice;
	}

	class MessageSenderThread implements Runnable {
		private Handler mHandler;
		private Deviceinfo mRouterDevice;

		public MessageSenderThread() {
			mHandler = null;
		}

		/**
		 * Waits until run() has created the handler, so a discovery started at once gets it.
		 */
		public synchronized Handler getHandler() {
			while (mHandler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			return mHandler;
		}
		
		/**
		 * A null, non-200 or entry-less response leaves mRouterDevice null, so discovery() reports
		 * no router.
		 */
		private void handleDiscoveryResponse(Message msg) {
			mRouterDevice = null;
			if (msg.obj == null) {
				return;
			}
			
			DiscoveryResponse response = (DiscoveryResponse)msg.obj;
			if(response.getStatusCode() != 200) {
				return;
			}
			
			if(response.getSysentry() != null) {
				mRouterDevice = new Deviceinfo();
				mRouterDevice.setName(response.getName());
				mRouterDevice.setSysEntry(response.getSysentry());
				mRouterDevice.setMacAddress(response.getMac());
				mRouterDevice.setFile_entry(response.getFile_entry());
				mRouterDevice.setRouter_name(response.getRouter_name());
				mRouterDevice.setHas_config(response.getHas_config());
				mRouterDevice.setOld_version(response.getOld_version());
				mRouterDevice.setNew_version(response.getNew_version());
				mRouterDevice.setTerminal_mac(response.getTerminal_mac());
				mRouterDevice.setRouter_id(response.getRouter_id());
			}
		}
		
		@Override
		public void run() {
			Looper.prepare();
			
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Message 23 carries both replies and timeouts, and the waiting caller is
					// woken in every case.
					if(msg.what == 23)
					{
						handleDiscoveryResponse(msg);
						notifyRun();
					}
				}
			};
			// Wakes any getHandler() callers now that mHandler is set.
			synchronized (this) {
				notifyAll();
			}
			
			Looper.loop();
		}
	}

	public void notifyRun() {
		synchronized(mSyncObject) {
			mAnswered = true;
			mSyncObject.notify();
		}
	}
}
