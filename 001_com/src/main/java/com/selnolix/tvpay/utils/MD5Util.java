/*
 * Hashes a string's bytes with MD5 and returns the digest as 32 lower-case hex digits, encoding as
 * UTF-8 unless a charset name is given.
 */
package com.selnolix.tvpay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5Util {

    public static String MD5Encode(String origin) {
        return MD5Encode(origin, "UTF-8");
    }

    /**
     * @return the lower-case hex MD5 of origin's bytes in charset
     */
    public static String MD5Encode(String origin, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(Charset.forName(charset)));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so byte -1 prints "ff"; %02x pads, so 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
