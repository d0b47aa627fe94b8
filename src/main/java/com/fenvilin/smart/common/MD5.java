/*
 * Hashes a string with MD5 and renders the digest as lowercase hex.
 */
package com.fenvilin.smart.common;

import java.security.MessageDigest;

public class MD5 {
    static String byteArrayToHexString(byte[] b) {
        String resultString = "";
        for (int i = 0; b != null && i < b.length; i++) {
            // Masking with 255 turns a signed byte into 0..255, and single digits get a leading
            // zero: byte -1 gives "ff", byte 10 gives "0a".
            String hexString = Integer.toHexString(b[i] & 255);
            if (hexString.length() != 2) {
                hexString = "0" + hexString;
            }
            resultString = resultString + hexString;
        }
        return resultString;
    }

    public static String md5(String s) {
        // Any failure, a null s included, leaves mdbytes null and yields an empty string; getBytes
        // uses the platform charset.
        byte[] mdbytes = null;
        try {
            MessageDigest checkSum = MessageDigest.getInstance("MD5");
            checkSum.update(s.getBytes());
            mdbytes = checkSum.digest();
        } catch (Exception e) {
        }
        return byteArrayToHexString(mdbytes);
    }
}
