/*
 * Keeps an access key fixed at construction, plus a secret, a token and a region that updateInfo
 * replaces together; only the access key can be read back.
 */
package com.alibaba.cloudgame.service.model;

/**
 * Credentials kept for one appKey.
 */
public class CGGlobalInfo {
    private String ak;
    private String sk;
    private String securityToken;
    private String region;

    public CGGlobalInfo(String ak, String sk, String securityToken, String region) {
        this.ak = ak;
        updateInfo(sk, securityToken, region);
    }

    /**
     * Each call overwrites all three, null values included.
     */
    public void updateInfo(String sk, String securityToken, String region) {
        this.sk = sk;
        this.securityToken = securityToken;
        this.region = region;
    }

    public String getAk() {
        return ak;
    }
}
