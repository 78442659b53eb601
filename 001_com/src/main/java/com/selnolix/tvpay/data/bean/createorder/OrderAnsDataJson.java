/*
 * Envelope of the create-order answer: ret holds the result code and message, and data holds a
 * single encrypt string.
 */
package com.selnolix.tvpay.data.bean.createorder;

import com.selnolix.tvpay.data.bean.RetJson;

public class OrderAnsDataJson {
    private RetJson ret;
    private Data data;

    public RetJson getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String encrypt;

        public String getEncrypt() {
            return encrypt;
        }
    }
}
