package com.fenvilin.smart.common;

/**
 * Encodes the account password before it is sent at register, login and find-password: the MD5
 * digest of the password, as 32 lowercase hex digits, so the same password always gives the same
 * text.
 */
public class BqsPwdEnc {

	public static String enc(String pwd) {
		return MD5.md5(pwd);
	}
}
