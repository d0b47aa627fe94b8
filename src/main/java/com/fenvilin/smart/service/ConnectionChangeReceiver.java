/*
 * Reacts to connectivity broadcasts by recording the Wi-Fi state in DataCache and, when the device
 * has an address and a connection, restarting router discovery. The Wi-Fi state comes only from
 * network-state-changed intents. The mobile state is read from ConnectivityManager on every
 * broadcast. If either one is connected, the network counts as up.
 */
package com.fenvilin.smart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.NetworkStatus;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	private boolean mState;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "网络状态改变");
		// mState is reset on each broadcast, so it reflects only this intent and the current
		// mobile state.
		mState = false;
		ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = null;
		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
	        Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);    
	        if (null != parcelableExtra) {    
	                // 获取联网状态的NetWorkInfo对象    
	            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;    
	                //获取的State对象则代表着连接成功与否等状态    
	            wifiState = networkInfo.getState();    
	            DataCache.getInstance().setWifiConnected(wifiState);
	                //判断网络是否已经连接    
	            mState = (wifiState == State.CONNECTED);
	            // A Wi-Fi drop clears the cached device info, even though mobile data may still
	            // mark the network up below.
	            if(wifiState == State.DISCONNECTED) {
	            	DataCache.getInstance().setDeviceinfo(null);
	            }
	        }
	    }      
		
		NetworkInfo.State mobileState = null;
		if(connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){
			mobileState = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}
		
		if(State.CONNECTED == wifiState || State.CONNECTED == mobileState){
			mState = true;
		}
		// The address checks below need the cached context, so without it nothing more is done.
		if(DataCache.getInstance().getConText() == null){
			return;
		}
		
		String strAddress = null;
		if(NetworkStatus.isWifi(DataCache.getInstance().getConText())){
			strAddress = NetworkStatus.getWifiAddress(DataCache.getInstance().getConText());
		} else {
			strAddress = NetworkStatus.getLocalIpAddress();
		}
		// This runs only when an address exists and some network is connected. Admin users are set
		// offline and both login counters are reset. Every user's cached device is cleared, and
		// the discovery loop is woken to search again at once.
		if(strAddress != null && mState) {
			if(DataCache.getInstance().getUserInfo().isAdmin()) {
				DataCache.getInstance().setOffLine();
				DiscoveryService.getInstance().onConnectionOpened();
			}
			DataCache.getInstance().setDeviceinfo(null);
			DiscoveryService.getInstance().notifyRun();
			//网络变化时,清除备份路径缓存
			DataCache.getInstance().setAlbumBackupPath("");
		}
		return;
	}
}
