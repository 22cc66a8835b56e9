/*
 * Hashes text with MD5 into a hex string.
 */
package com.yy.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {

    private MD5Utils() {
    }

    /**
     * The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits.
     */
    public static String getMd5StringNew(String s) {
        try {
            // s must not be null. The bytes are taken as UTF-8, so the same text gives the same
            // hash whatever the platform's default charset is.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // %02x keeps each byte's leading zero and reads the byte as unsigned, so byte 0x05
                // becomes 05 and byte -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
