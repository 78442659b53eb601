/*
 * An order that the game fills through chained setters. Gson serialises it under the snake_case
 * names given by @SerializedName, and fromJsonString rebuilds it from that JSON.
 * CreateOrderRequest and GetPayChannelRequest read its getters to build their params, and its sign
 * value is also the key those requests sign with. validate checks the fields the pay server needs,
 * and CreateOrderRequest.validate calls it.
 */
package com.selnolix.tvpay.data.bean.builder;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The order a game hands to the pay screen; its JSON is the "com.selnolix.tvpay.OrderInfo" extra.
 */
public class SelnolixPayOrderBuilder {
    /**
     * cp_id, app_id, goods_id, goods_name, cp_order_id, price, notify_url and sign are the fields
     * validate requires; the other fields may be left null.
     */
    @SerializedName("cp_id")
    private String cpId;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("goods_id")
    private String goodsId;
    @SerializedName("goods_name")
    private String goodsName;
    @SerializedName("cp_order_id")
    private String cpOrderId;
    @SerializedName("price")
    private String price;
    /**
     * An int, so it is 0 when never set or absent from the JSON, and validate never checks it.
     */
    @SerializedName("pay_amount")
    private int payAmount;
    /**
     * Optional, like distribution_channels; when it is null the request constructors skip it,
     * because put drops null values.
     */
    @SerializedName("use_selnolix_user_sys")
    private String useSelnolixUserSys;
    @SerializedName("distribution_channels")
    private String distributionChannels;
    @SerializedName("notify_url")
    private String notifyUrl;
    /**
     * Required. Besides being posted as a param, it is the key that requests append as "&key="
     * when computing client_sign.
     */
    @SerializedName("sign")
    private String sign;
    /**
     * The device, Android and Wi-Fi ids are optional and reach a request only when they are
     * non-null.
     */
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("android_id")
    private String androidId;
    @SerializedName("wifi_mac")
    private String wifi_mac;

    /**
     * Gson fills the fields by their serialized names; keys that are missing leave fields null, or
     * 0 for pay_amount.
     */
    public static SelnolixPayOrderBuilder fromJsonString(String json) {
        return new Gson().fromJson(json, SelnolixPayOrderBuilder.class);
    }

    /**
     * Every setter returns this, so calls chain, e.g. new
     * SelnolixPayOrderBuilder().setCpId("c").setAppId("a").
     */
    public SelnolixPayOrderBuilder setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public SelnolixPayOrderBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public SelnolixPayOrderBuilder setGoodsId(String goodsId) {
        this.goodsId = goodsId;
        return this;
    }

    public SelnolixPayOrderBuilder setGoodsName(String goodsName) {
        this.goodsName = goodsName;
        return this;
    }

    public SelnolixPayOrderBuilder setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public SelnolixPayOrderBuilder setPrice(String price) {
        this.price = price;
        return this;
    }

    public SelnolixPayOrderBuilder setPayAmount(int payAmount) {
        this.payAmount = payAmount;
        return this;
    }

    public SelnolixPayOrderBuilder setUseSelnolixUserSys(String useSelnolixUserSys) {
        this.useSelnolixUserSys = useSelnolixUserSys;
        return this;
    }

    public SelnolixPayOrderBuilder setDistributionChannels(String distributionChannels) {
        this.distributionChannels = distributionChannels;
        return this;
    }

    public SelnolixPayOrderBuilder setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public SelnolixPayOrderBuilder setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public SelnolixPayOrderBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SelnolixPayOrderBuilder setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public SelnolixPayOrderBuilder setWifi_mac(String wifi_mac) {
        this.wifi_mac = wifi_mac;
        return this;
    }

    public String getCpId() {
        return cpId;
    }

    public String getAppId() {
        return appId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getPrice() {
        return price;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public String getUseSelnolixUserSys() {
        return useSelnolixUserSys;
    }

    public String getDistributionChannels() {
        return distributionChannels;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getWifi_mac() {
        return wifi_mac;
    }

    /**
     * @throws IllegalArgumentException naming the first order field that the pay server needs and that is empty
     */
    public void validate() {
        // Fields are checked in this order, so when both cp_id and price are empty the message
        // names cp_id; TextUtils.isEmpty treats null and "" alike.
        String[][] required = {{"cp_id", cpId}, {"app_id", appId}, {"goods_id", goodsId}, {"goods_name", goodsName},
                {"cp_order_id", cpOrderId}, {"price", price}, {"notify_url", notifyUrl}, {"sign", sign}};
        for (String[] field : required) {
            if (TextUtils.isEmpty(field[1])) {
                throw new IllegalArgumentException(field[0] + " can't be empty");
            }
        }
    }

    /**
     * Gson leaves out null fields by default, so unset optional fields don't appear, while
     * pay_amount is always written, as 0 when unset.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
