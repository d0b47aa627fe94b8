/*
 * Answers questions about the phone's network from the connectivity and Wi-Fi services. The type
 * checks all start from the active network and report false when there is none or it is not yet
 * connected. The address methods read either the Wi-Fi connection's packed IPv4 address or the
 * first IPv4 address found on any network interface.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The phone's network state, read from the system's connectivity and Wi-Fi services.
 */
public class NetworkStatus {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is null when no network is active, which is why every caller checks for null
		// first.
		return cm.getActiveNetworkInfo();
	}

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// isConnected is false while a network is still connecting, so these checks report false
		// during that time.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Only these five subtypes count as 2G. Any other subtype, including an unknown one, is
	 * treated as faster.
	 */
	private static boolean isMobile2G(int subType) {
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;
		default:
			return false;
		}
	}

	public static boolean is2G(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE
				&& isMobile2G(info.getSubtype());
	}

	/**
	 * A mobile connection faster than 2G (3G and later generations).
	 */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Because this is the negation of isMobile2G, a mobile link with an unknown subtype counts
		// as 3G.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE
				&& !isMobile2G(info.getSubtype());
	}

	/**
	 * The phone's IPv4 address on the Wi-Fi network, dotted.
	 */
	public static String getWifiAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// The mask keeps each octet between 0 and 255 even though >> carries the sign. For
		// example, 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff)
				+ "." + ((ip >> 24) & 0xff);
	}

	/**
	 * The first IPv4 address of an interface other than loopback, null when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interfaces, hence the
			// check.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped, and which address counts as first depends on the
					// order in which the system lists interfaces.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// An error gives null, the same as when no address is found.
			e.printStackTrace();
		}
		return null;
	}
}
