/*
 * Raw pay channel answer: ret holds the result code, and data is kept as an undecoded string.
 */
package com.selnolix.tvpay.data.bean.getpaychannel;

import com.selnolix.tvpay.data.bean.RetJson;

public class PaychannelStatus {
    private RetJson ret;
    private String data;

    public RetJson getRet() {
        return ret;
    }

    public String getData() {
        return data;
    }
}
