package com.selnolix.tvpay.data.bean.createorder;

/**
 * The decoded order that createOrder.do made: its QR picture and the token its status queries are signed with.
 */
public class OrderSuccessJson {
    private String order_no;
    private String qrcode_url;
    private String token;

    public String getOrder_no() {
        return order_no;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public String getToken() {
        return token;
    }
}
