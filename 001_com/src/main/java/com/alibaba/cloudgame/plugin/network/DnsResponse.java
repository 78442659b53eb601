package com.alibaba.cloudgame.plugin.network;

import java.util.List;

/**
 * The DNS answer; mValidTime is the day (yyyy-MM-dd) it was fetched on.
 */
public class DnsResponse {
    public String mValidTime;
    public List<DnsItem> dns;

    public List<DnsItem> getDns() {
        return dns;
    }
}
