/*
 * Holds a trade-status reply: a ret block and a data string, exposed only through getters.
 */
package com.selnolix.tvpay.data.bean.tradestatus;

import com.selnolix.tvpay.data.bean.RetJson;

public class TradeStatusSuccessJson {
    private RetJson ret;
    private String data;

    public RetJson getRet() {
        return ret;
    }

    public String getData() {
        return data;
    }
}
