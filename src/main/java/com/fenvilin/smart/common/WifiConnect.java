/*
 * Joins a Wi-Fi network by polling on a Timer rather than waiting for system events. Connect turns
 * Wi-Fi on, waits for it to finish enabling, then schedules showTask to run after defaultDelayTime
 * and every second after that. Each tick calls toConnect, which acts only on every tenth tick,
 * followed by toCheckConnectSuccessed. Both read the current SSID and connection state from
 * DataCache. The outcome goes to the Handler as message 350 with a Boolean obj.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnect {
    WifiManager m_wiman;
    private Timer timer;
    /**
     * Ticks seen so far; drives both the every-tenth-tick throttle and the maxCount limit.
     */
    private int count = 0;
    /**
     * The tick count at which failure is reported; with a 1 s period, 21 means about 21 s after
     * the first delay.
     */
    private int maxCount = 21;

	private Context mContext ;

	WifiManager wifiManager;

	private ScanResult mScanResult;
	private StringBuffer mStringBuffer = new StringBuffer() ;

	private List<ScanResult> listResult ;

	/**
	 * Milliseconds before the first tick.
	 */
	private int defaultDelayTime = 15000;
	public static final int WIFICONNECT_DELAY = 2000 ;
	private Handler mHandler = null;
	/**
	 * Read from secure settings (default 10) and passed on to Wifi.connectToNewNetwork for open
	 * networks.
	 */
	protected int mNumOpenNetworksKept;

	public enum WifiCipherType {
		WIFICIPHER_WPA, WIFICIPHER_NOPASS

	}

	public WifiConnect(Context context,Handler handler) {
		this.mContext = context ;
		wifiManager = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
		mHandler = handler;
		timer = new Timer();
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
    }

	private boolean OpenWifi() {
		boolean ret = true;
		if (!wifiManager.isWifiEnabled()) {
			ret = wifiManager.setWifiEnabled(true);
		}
		return ret;
	}

	public void closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	public void Connect(final String SSID, final String Password,
			WifiCipherType Type) {
		// If Wi-Fi cannot be enabled, nothing is scheduled and no result message is sent.
		if (!OpenWifi()) {
			return;
		}

		// Polls every 100 ms on the calling thread, blocking it until the state leaves ENABLING.
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException ie) {
			}
		}

		//设置wifi连接
		if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
			mNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(),
					Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
			timer.schedule(new showTask(SSID, null,Type), defaultDelayTime, 1000);
		} else if (Type == WifiCipherType.WIFICIPHER_WPA) {
			// The WPA config is built once and reused by every attempt.
			WifiConfiguration mWifiConfig = CreateWifiInfo(SSID, Password);
			timer.schedule(new showTask(SSID, mWifiConfig, Type), defaultDelayTime, 1000);
		}
	}
	
	public void toCheckConnectSuccessed(String targetSSid, WifiCipherType Type) {
		String currentSSID = DataCache.getInstance().getSSID();
		// SSIDs are matched both bare and in quotes, since Android reports them quoted; open
		// networks count as joined on an SSID match alone, while WPA also needs CONNECTED.
		if ((currentSSID.equals(targetSSid) || currentSSID.equals("\"" + targetSSid + "\"")) &&
				(Type == WifiConnect.WifiCipherType.WIFICIPHER_NOPASS || DataCache.getInstance().getWifiConnected() == State.CONNECTED)) {
			timer.cancel();
			wifiConnectSuccess(true);
		}else{
			Log.i("WiFiConnect ", "target SSID : "+targetSSid+" Current ssid : "+currentSSID);
		}
	}

	public void toConnect(String targetSSid, final WifiConfiguration wifiConfig, WifiCipherType Type) {

		if (count == maxCount) {
			timer.cancel();
			wifiConnectSuccess(false);
		}

		//10秒判断一次
		if (count % 10 != 0) {
			count++;
			return;
		}
		Log.i("WiFiConnect ", "count : " + count);
        count++;
		
		if (wifiConfig == null && Type == WifiConnect.WifiCipherType.WIFICIPHER_WPA) {
			return;
		}

		// count is already incremented here, so the first attempt sees 1 and skips these checks;
		// later attempts stop on success and avoid starting a new connection while one is still
		// CONNECTING.
		if (count > 1) {

			String currentSSID = DataCache.getInstance().getSSID();
			if ((currentSSID.equals(targetSSid) || currentSSID.equals("\"" + targetSSid + "\"")) &&
					DataCache.getInstance().getWifiConnected() == State.CONNECTED) {
				timer.cancel();
				wifiConnectSuccess(true);
				return;
			}

			//正在连接时不重复发起连接
			if(DataCache.getInstance().getWifiConnected() == State.CONNECTING){
				return;
			}
		}

		if (Type == WifiCipherType.WIFICIPHER_WPA) {
			// Drops any saved config for this SSID before adding the fresh one, so the new
			// password is what gets used.
			WifiConfiguration tempConfig = IsExsits(targetSSid);
			if (tempConfig != null) {
				wifiManager.removeNetwork(tempConfig.networkId);
			}

			int netID = wifiManager.addNetwork(wifiConfig);
			System.out.println(netID);
			wifiManager.startScan();
            if (wifiManager == null) {
                wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            }
			List<WifiConfiguration> list = wifiManager
					.getConfiguredNetworks();
			for (WifiConfiguration i : list) {
				if (i.networkId == netID) {
					wifiManager.enableNetwork(i.networkId, true);
				} else {
					wifiManager.enableNetwork(i.networkId, false);
				}

			}

			// enableNetwork with true disables all other networks, so after the loop only the new
			// network stays enabled; saveConfiguration then persists this.
			wifiManager.enableNetwork(netID, true);
			wifiManager.saveConfiguration();
		} else if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
			Log.i("wifiDebug", ""+count);
			Wifi.connectToNewNetwork(mContext, wifiManager, targetSSid, mNumOpenNetworksKept);
		}
	}
	
	public void wifiConnectSuccess(boolean isSuccess){
		
		if (mHandler == null) {
			return ;
		}
		
		// what 350 identifies the result, and obj is a boxed Boolean, true on success.
		Message m = new Message();
		m.what = 350 ;
		m.obj = isSuccess ;
		if (mHandler == null) {
			return ;
		}
		mHandler.sendMessage(m);
	}


	private WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager
				.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		for (WifiConfiguration existingConfig : existingConfigs) {
			// Saved configs hold SSIDs in quotes, so the bare name is quoted before comparing; the
			// first match wins.
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	private WifiConfiguration CreateWifiInfo(String SSID, String Password) {
		//create wifi config
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Quoting the SSID and key marks them as plain text, which is the form WifiConfiguration
		// expects for an ASCII name and passphrase.
		config.SSID = "\"" + SSID + "\"";
		config.preSharedKey = "\"" + Password + "\"";
		// Lets the system probe for the network even when it does not broadcast its SSID.
		config.hiddenSSID = true;
		// Allows WPA and RSN (WPA2) with either TKIP or CCMP ciphers, so one config fits both
		// kinds of PSK network.
		config.allowedAuthAlgorithms
				.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);

		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);

		config.allowedProtocols
				.set(WifiConfiguration.Protocol.WPA);
		config.allowedProtocols
				.set(WifiConfiguration.Protocol.RSN);


		return config ;

	}

	public String getScanResult(String SSID) {
		// Returns the capabilities of the last case-insensitive SSID match in the scan results, or
		// the literal text "null" when none match.
		String encryptionType = "null" ;
		if (mStringBuffer != null) {
			mStringBuffer = new StringBuffer() ;
		}
		scan();
		// 得到扫描结果
		listResult = wifiManager.getScanResults();
		if (listResult != null) {
			for (int i = 0; i < listResult.size(); i++) {
				// 得到扫描结果
				mScanResult = listResult.get(i);
				String checkSSID = mScanResult.SSID;

				if (SSID.equalsIgnoreCase(checkSSID)) {
					encryptionType = mScanResult.capabilities;
				}
			}
		}
		System.out.println(encryptionType);
		return encryptionType;
	}
	
	public void scan(){
		// 开始扫描
		wifiManager.startScan();
		// 得到扫描结果
		listResult = wifiManager.getScanResults();
		if (listResult != null) {
			Log.i("222", "当前区域存在无线网络，请查看扫描结果");
		} else {
			Log.i("222", "当前区域没有无线网络");
		}		
	}
	
	//首次尝试连接前的延迟时间
	public int getDefaultDelayTime() {
		return defaultDelayTime;
	}

	public void setDefaultDelayTime(int defaultDelayTime) {
		this.defaultDelayTime = defaultDelayTime;
	}

	/**
	 * Runs on the Timer's thread, so the WifiManager calls and the handler message are sent from
	 * off the main thread.
	 */
	private class showTask extends TimerTask {
		private String SSID;
		private WifiConfiguration wifiConfig;
		private WifiCipherType type;

		public showTask(String SSID, WifiConfiguration wifiConfig, WifiCipherType type) {
			this.SSID = SSID;
			this.wifiConfig = wifiConfig;
			this.type = type;
		}

		@Override
		public void run() {
			toConnect(SSID,wifiConfig,type);
			toCheckConnectSuccessed(SSID,type);
		}
	}
}//end class
