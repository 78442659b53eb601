package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Extra values attached to the reports, global or per chain type.
 */
public interface CGReportExtraInfoProtocol {
    void addGlobalParam(String param, Object value);

    void addParam(String chainType, String param, Object value);

    void addParams(String chainType, Map<String, Object> param);

    Map<String, Object> getGloabalParams();

    Map<String, Object> getReportExtraInfoMap(String chainType);

    String getReportExtraInfoStr(String chainType);

    void clearData();
}
