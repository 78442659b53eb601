package com.alibaba.cloudgame.plugin.network;

import java.util.List;

/**
 * One host of the DNS answer and its addresses.
 */
public class DnsItem {
    public String host;
    public List<String> ips;

    public List<String> getIps() {
        return ips;
    }
}
