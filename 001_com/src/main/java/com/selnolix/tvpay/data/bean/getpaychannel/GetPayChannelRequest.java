package com.selnolix.tvpay.data.bean.getpaychannel;

import com.selnolix.tvpay.data.bean.SignedRequest;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;

/**
 * payChannel/f2f.do: the channels the app may pay through, signed with the order's sign.
 */
public class GetPayChannelRequest extends SignedRequest {

    public GetPayChannelRequest(SelnolixPayOrderBuilder order) {
        super(order.getSign());
        put("cp_id", order.getCpId());
        put("app_id", order.getAppId());
        put("price", order.getPrice());
        put("sign", order.getSign());
    }
}
