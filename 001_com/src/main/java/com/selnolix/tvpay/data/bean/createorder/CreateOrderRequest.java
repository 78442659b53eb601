/*
 * Copies every order field and the chosen channel into the SignedRequest params under the names
 * the order serialises with, and signs with the order's sign. validate rechecks the order's
 * required fields and then the channel.
 */
package com.selnolix.tvpay.data.bean.createorder;

import android.text.TextUtils;

import com.selnolix.tvpay.data.bean.SignedRequest;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;

/**
 * v2/PreCreate/createOrder.do: the whole order and the chosen channel, signed with the order's sign.
 */
public class CreateOrderRequest extends SignedRequest {
    private final SelnolixPayOrderBuilder order;

    public CreateOrderRequest(SelnolixPayOrderBuilder order, String channelId) {
        // The signing key and the params are copied when the request is constructed; setter calls
        // on the order made later change what validate checks but not the params already put.
        super(order.getSign());
        this.order = order;
        put("cp_id", order.getCpId());
        put("app_id", order.getAppId());
        put("goods_id", order.getGoodsId());
        put("goods_name", order.getGoodsName());
        put("cp_order_id", order.getCpOrderId());
        put("price", order.getPrice());
        // pay_amount is always present, since String.valueOf of an int is never null, e.g. 0
        // becomes "0".
        put("pay_amount", String.valueOf(order.getPayAmount()));
        put("use_selnolix_user_sys", order.getUseSelnolixUserSys());
        put("distribution_channels", order.getDistributionChannels());
        put("notify_url", order.getNotifyUrl());
        put("sign", order.getSign());
        put("device_id", order.getDeviceId());
        put("android_id", order.getAndroidId());
        put("wifi_mac", order.getWifi_mac());
        put("channel_id", channelId);
    }

    public void validate() {
        order.validate();
        // Reads channel_id back from the params: a null channelId was never put, so get returns
        // null and isEmpty throws.
        if (TextUtils.isEmpty(get("channel_id"))) {
            throw new IllegalArgumentException("channel_id can't be empty");
        }
    }
}
