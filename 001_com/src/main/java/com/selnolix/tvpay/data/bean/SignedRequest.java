/*
 * Base for signed pay server requests. Subclasses fill the params through put while they are
 * constructed. getPostData then URL-encodes each value and appends client_sign, which is computed
 * over the unencoded getSignData text.
 */
package com.selnolix.tvpay.data.bean;

import com.selnolix.tvpay.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A pay server request: its params, sorted by name, are signed like KangJiaSDK.doSign
 * (MD5 of "k1=v1&k2=v2&key=KEY", upper case) into "client_sign"; the posted values are URL-encoded (UTF-8).
 */
public class SignedRequest {
    /**
     * TreeMap keeps keys in ascending order, so the sign data and the post data list params in the
     * same order, e.g. app_id before cp_id.
     */
    private final TreeMap<String, String> params = new TreeMap<>();
    private final String signKey;

    protected SignedRequest(String signKey) {
        this.signKey = signKey;
    }

    protected void put(String key, String value) {
        // Null values are dropped, so they appear neither in the signature nor in the post.
        if (value != null) {
            params.put(key, value);
        }
    }

    protected String get(String key) {
        return params.get(key);
    }

    public String getSignData() {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries are joined with "&", e.g. {price=10, app_id=a} gives "app_id=a&price=10".
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return content.toString();
    }

    public Map<String, String> getPostData() {
        Map<String, String> postData = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                postData.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // client_sign is added after the loop, so it is not part of what is signed; e.g. key K
        // gives the upper-cased MD5 of "app_id=a&price=10&key=K".
        postData.put("client_sign", MD5Util.MD5Encode(getSignData() + "&key=" + signKey, "UTF-8").toUpperCase());
        return postData;
    }
}
