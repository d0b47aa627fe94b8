package com.fenvilin.smart.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class Wifi {

	/**
	 * Saves the open network ssid and connects to it. An earlier entry for the same ssid is
	 * replaced, and saved open networks are forgotten, first listed first, so that at most
	 * numOpenNetworksKept stay saved.
	 */
	public static void connectToNewNetwork(Context context, WifiManager wifiManager, String ssid,
			int numOpenNetworksKept) {
		String quotedSsid = "\"" + ssid + "\"";
		List<WifiConfiguration> openConfigs = new ArrayList<WifiConfiguration>();
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (quotedSsid.equals(config.SSID)) {
					wifiManager.removeNetwork(config.networkId);
				} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
						&& config.wepKeys[0] == null) {
					openConfigs.add(config);
				}
			}
		}
		while (openConfigs.size() > 0 && openConfigs.size() >= numOpenNetworksKept) {
			wifiManager.removeNetwork(openConfigs.remove(0).networkId);
		}

		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quotedSsid;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = wifiManager.addNetwork(config);
		if (netId == -1) {
			return;
		}
		wifiManager.enableNetwork(netId, true);
		wifiManager.saveConfiguration();
		wifiManager.reconnect();
	}
}
