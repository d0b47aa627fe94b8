package com.fenvilin.smart.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void digestIsLowerHexWithLeadingZeros() {
        // Bytes such as 0x01 and 0x00 must keep their leading zero, or the 32-character block checksums differ.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5(""));
    }
}
