package com.selnolix.tvpay.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The pay server sends "data" as Base64 (no line wraps) of the UTF-8 JSON text.
 */
public class CryptoUtils {

    public static String decrypt(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
