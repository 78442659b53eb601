/*
 * Collects extra fields to attach to reports. Global parameters apply to every report; other
 * parameters are grouped per chain id, which the CGPaasUTProtocol service returns for a bizId.
 * Per-chain maps sit in an LRU cache of 20, so the least recently used chains drop out when more
 * arrive. Reads return an empty map, or "{}" as a string, instead of null when there is no chain
 * id or no entry.
 */
package com.alibaba.cloudgame.plugin;

import android.text.TextUtils;

import com.alibaba.cloudgame.cache.LruCache;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ReportExtraInfo implements CGReportExtraInfoProtocol {
    /**
     * Not cleared by clearData; getGloabalParams hands out only a copy.
     */
    private Map<String, Object> globalParams = new HashMap<>();

    private LruCache<String /*chainId*/, Map<String, Object>> extraParamMap = new LruCache<>(20);

    private CGPaasUTProtocol cgPaasUTProtocol = null;

    public ReportExtraInfo(String bizId) {
        // The UT service is resolved once here, for the constructor's bizId, and is used for every
        // later chain lookup, whatever bizId those calls pass.
        cgPaasUTProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
    }

    @Override
    public void addGlobalParam(String param, Object value) {
        // An empty name or a null value is dropped silently; a repeated name replaces the earlier
        // value.
        if (!TextUtils.isEmpty(param) && value != null) {
            globalParams.put(param, value);
        }
    }

    @Override
    public void addParam(String bizId, String param, Object value) {
        String chainId = cgPaasUTProtocol.getChainId(bizId);
        if (TextUtils.isEmpty(chainId)) {
            return;
        }
        // Get-or-create, then put, so the first parameter for a chain creates and stores that
        // chain's map.
        Map<String, Object> exparam = extraParamMap.get(chainId);
        if (null == exparam) {
            exparam = new HashMap<>();
        }
        // Unlike addGlobalParam, a null name or value is accepted here.
        exparam.put(param, value);
        extraParamMap.put(chainId, exparam);
    }

    @Override
    public void addParams(String bizId, Map<String, Object> param) {
        String chainId = cgPaasUTProtocol.getChainId(bizId);
        if (TextUtils.isEmpty(chainId) || param == null) {
            return;
        }
        Map<String, Object> exparam = extraParamMap.get(chainId);
        if (null == exparam) {
            exparam = new HashMap<>();
        }
        exparam.putAll(param);
        extraParamMap.put(chainId, exparam);
    }

    @Override
    public Map<String, Object> getGloabalParams() {
        return new HashMap<>(globalParams);
    }

    @Override
    public Map<String, Object> getReportExtraInfoMap(String bizId) {
        Map<String, Object> exparam;
        String chainId = cgPaasUTProtocol.getChainId(bizId);
        if (!TextUtils.isEmpty(chainId)) {
            exparam = extraParamMap.get(chainId);
        } else {
            exparam = null;
        }
        return exparam == null ? new HashMap<>() : exparam;
    }

    @Override
    public String getReportExtraInfoStr(String bizId) {
        Map<String, Object> exparam;
        String chainId = cgPaasUTProtocol.getChainId(bizId);
        if (!TextUtils.isEmpty(chainId)) {
            exparam = extraParamMap.get(chainId);
        } else {
            exparam = null;
        }
        // With no chain id, or no entry for it, the result is "{}".
        return JSON.toJSONString(exparam == null ? new HashMap<String, Object>() : exparam);
    }

    @Override
    public void clearData() {
        // Drops every per-chain map; global parameters are kept.
        extraParamMap.evictAll();
    }
}
