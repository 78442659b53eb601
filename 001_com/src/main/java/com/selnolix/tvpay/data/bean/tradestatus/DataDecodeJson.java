package com.selnolix.tvpay.data.bean.tradestatus;

/**
 * The decoded trade status: SUCCESS, FAILED or UNKNOWN (not paid yet).
 */
public class DataDecodeJson {
    private String trade_status;

    public String getTrade_status() {
        return trade_status;
    }
}
