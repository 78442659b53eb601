package com.selnolix.tvpay.data.bean.builder;

/**
 * Goods for the server-side pay that KKPayClient no longer offers (its pay overload is deprecated and does nothing).
 */
public class SelnolixPayGoodsBuilder {
}
