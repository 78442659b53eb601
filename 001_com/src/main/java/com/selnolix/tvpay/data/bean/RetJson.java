package com.selnolix.tvpay.data.bean;

/**
 * The "ret" part every pay server answer carries: "0" is success.
 */
public class RetJson {
    private String ret_code;
    private String ret_msg;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }
}
