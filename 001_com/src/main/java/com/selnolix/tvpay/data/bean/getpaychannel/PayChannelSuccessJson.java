/*
 * Lists the pay channels, each with an id and a display name, plus an agreement URL; the field
 * names match the JSON keys, and a list absent from the answer stays null.
 */
package com.selnolix.tvpay.data.bean.getpaychannel;

import java.util.List;

/**
 * The decoded "data" of payChannel/f2f.do.
 */
public class PayChannelSuccessJson {
    private List<PayChannel> pay_channels;
    private String agreement_url;

    public List<PayChannel> getPay_channels() {
        return pay_channels;
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public static class PayChannel {
        private String channel_id;
        private String channel_name;

        public String getChannel_id() {
            return channel_id;
        }

        public String getChannel_name() {
            return channel_name;
        }
    }
}
