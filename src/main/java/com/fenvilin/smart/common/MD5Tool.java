package com.fenvilin.smart.common;

public class MD5Tool {

	/**
	 * Two lowercase hex digits per byte.
	 */
	public static String toHexString(byte[] b) {
		return MD5.byteArrayToHexString(b);
	}
}
