/*
 * Signs the order number and the forced flag with the token of the created order; getUrl renders
 * the signed post data as a query string.
 */
package com.selnolix.tvpay.data.bean.tradestatus;

import com.selnolix.tvpay.data.bean.SignedRequest;
import com.selnolix.tvpay.data.bean.createorder.OrderSuccessJson;

import java.util.Map;

/**
 * v2/QRTradeStatus/getTradeStatus.do: the order's status; forced "YES" asks the server to query the channel itself.
 */
public class TradeStatusRequest extends SignedRequest {

    public TradeStatusRequest(OrderSuccessJson order, String forced) {
        super(order.getToken());
        put("order_no", order.getOrder_no());
        put("forced", forced);
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder();
        for (Map.Entry<String, String> entry : getPostData().entrySet()) {
            // Values are already URL-encoded by getPostData and client_sign comes last, e.g.
            // "forced=YES&order_no=N1&client_sign=ABC".
            url.append(url.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return url.toString();
    }
}
