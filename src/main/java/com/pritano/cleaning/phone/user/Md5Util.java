/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hex characters; returns
 * an empty string if the runtime has no MD5 provider.
 */
package com.pritano.cleaning.phone.user;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String md5(String input) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(input.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 15 undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 15
            // is 10, giving 'A', while -85 & 15 is 11, giving 'B'.
            ret.append(HEX_DIGITS[(b >> 4) & 15]);
            ret.append(HEX_DIGITS[b & 15]);
        }
        return ret.toString();
    }
}
