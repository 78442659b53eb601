/*
 * Builds and sends monitoring events and keeps the extra report fields attached to them, resolving
 * each collaborator per business id through ZennoRioService. Extra fields live in the
 * CGReportExtraInfoProtocol registered for a bizId, split into per-chain params and global params.
 * reportMonitorEvent merges them into an event just before passing it to that bizId's
 * CGPaasUTProtocol. Where a needed protocol is not registered for the bizId, the method does
 * nothing or returns an empty map. Network reachability is probed with a single ping, run
 * synchronously or on DetectExecutor, and the result is stored as a global param.
 */
package com.alibaba.cloudgame.service.event;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.NetworkUtil;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.cloudgame.service.utils.DetectExecutor;
import com.alibaba.cloudgame.service.utils.SystemPropertyUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CGGameEventUtil {


    public static void clearReportExtraInfo(String bizId) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        // After clearing, a new background probe is scheduled so that monitor_networkAccess is
        // written back as a global param.
        reportExtraInfoProtocol.clearData();
        updateGlobalNetworkAccessAction(bizId);
    }

    public static Map<String, Object> getReportExtraInfo(String chainIdType, String bizId) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return new HashMap<>();
        }
        Map<String, Object> reportExtraInfoMap = reportExtraInfoProtocol.getReportExtraInfoMap(chainIdType);
        if (reportExtraInfoMap == null) {
            reportExtraInfoMap = new HashMap<>();
        }
        // Global params are merged last, so a global param overrides a per-chain param with the
        // same key; the merge writes into the map the protocol returned.
        Map<String, Object> gloabalParams = reportExtraInfoProtocol.getGloabalParams();
        if (gloabalParams != null) {
            reportExtraInfoMap.putAll(gloabalParams);
        }
        return reportExtraInfoMap;
    }

    public static void putCGGlobalInfo(String key, Object value, String bizId) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        reportExtraInfoProtocol.addGlobalParam(key, value);
    }

    public static void putCGReportExtraInfo(String chainIdType, String key, Object value, String bizId) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        reportExtraInfoProtocol.addParam(chainIdType, key, value);
    }


    public static void putGameInitReportExtraInfo(String areaId, String isp, String regionId, int gameIsv, String instanceId, String bizId) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        // All five fields go under chain "10", the chain reportMonitorChainGamingEvent reports
        // under, so later chain-gaming events for this bizId carry them; gameIsv is stored boxed
        // as an Integer.
        reportExtraInfoProtocol.addParam("10", "areaId", areaId);
        reportExtraInfoProtocol.addParam("10", "isp", isp);
        reportExtraInfoProtocol.addParam("10", "regionId", regionId);
        reportExtraInfoProtocol.addParam("10", "gameIsv", gameIsv);
        reportExtraInfoProtocol.addParam("10", "instanceId", instanceId);
    }

    public static void reportISVEvent(String action, String eventName, Object requestInfo, String errCode, String errMsg, Map<String, Object> extInfoMap, String bizId) {
        // The event name is put into the caller's map under "event" rather than "api", because
        // event is passed on as null; with a null map the name is lost.
        if (extInfoMap != null) {
            extInfoMap.put("event", eventName);
        }
        reportMonitorChainGamingEvent(action, "isv", null, requestInfo, errCode, errMsg, extInfoMap, bizId);
    }

    public static void reportMonitorChainGamingEvent(String action, String type, String event, Object requestInfo, String errorCode, String errorMsg, Map<String, Object> extInfoMap, String bizId) {
        final String chainIdType = "10";
        reportMonitorEvent(chainIdType, action, type, event, requestInfo, errorCode, errorMsg, extInfoMap, bizId);
    }

    public static void reportMonitorEvent(String chainIdType, String action, String type, String event, Object requestInfo, String errorCode, String errorMsg, Map<String, Object> extInfoMap, String bizId) {
        // Keys are filled in order and later puts win: first the api, params, code and msg fields,
        // then the caller's extInfoMap, then the stored extra info. Example: errorCode "500"
        // together with a stored global code=1 sends code=1.
        Map<String, Object> trackParams = new HashMap<>();
        if (!TextUtils.isEmpty(event)) {
            trackParams.put("api", event);
        }
        if (requestInfo != null) {
            trackParams.put("params", requestInfo);
        }
        if (!TextUtils.isEmpty(errorCode)) {
            trackParams.put("code", errorCode);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            trackParams.put("msg", errorMsg);
        }
        if (extInfoMap != null) {
            trackParams.putAll(extInfoMap);
        }
        // A failure while reading stored extra info is only printed, and the event is still
        // tracked with the fields gathered so far.
        try {
            Map<String, Object> storedExtraInfo = CGGameEventUtil.getReportExtraInfo(chainIdType, bizId);
            trackParams.putAll(storedExtraInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // With no CGPaasUTProtocol for the bizId, the event is built and then dropped.
        final CGPaasUTProtocol utProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
        if (utProtocol != null) {
            utProtocol.trackCustomEvent(chainIdType, action, type, trackParams);
        }
    }

    public static void reportMonitorEventAllBizId(String action, String type, String event, Object requestInfo, String errorCode, String errorMsg, Map<String, Object> extInfoMap, String bizId) {
        //客户端使用 0
        final CGPaasUTProtocol utProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
        // The chain id comes from the bizId's tracking protocol, falling back to "0" when none is
        // registered.
        final String chainIdType = utProtocol != null ? utProtocol.getChainIdType() : "0";
        reportMonitorEvent(chainIdType, action, type, event, requestInfo, errorCode, errorMsg, extInfoMap, bizId);
    }

    public static void reportMonitorEventAllBizIds(String action, String type, String event, Object requestInfo,
                                                   String errorCode, String errorMsg, Map<String, Object> extInfoMap, Set<String> allBizIds) {
        if (allBizIds == null) {
            return;
        }
        // One map is shared by every iteration: either the caller's map or a single new one
        // created on the first pass. The "event" key written for one bizId therefore stays for the
        // next, and the caller's map is changed.
        Map<String, Object> analyticsParams = extInfoMap;
        for (String bizId : allBizIds) {
            if (analyticsParams == null) {
                analyticsParams = new HashMap<>();
            }
            // A netWorkStatus value in the params is copied into this bizId's global params as
            // network_access, and this happens before that bizId's report is built.
            if (analyticsParams.containsKey("netWorkStatus")) {
                //补充更新网络状态
                CGGameEventUtil.putCGGlobalInfo("network_access",
                        analyticsParams.get("netWorkStatus"), bizId);
            }
            if (!TextUtils.isEmpty(event)) {
                analyticsParams.put("event", event);
            }
            CGPaasUTProtocol utProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
            //客户端使用 0
            final String chainIdType = utProtocol != null ? utProtocol.getChainIdType() : "0";
            CGGameEventUtil.reportMonitorEvent(chainIdType, action, type, event, requestInfo, errorCode, errorMsg, analyticsParams, bizId);
        }
    }

    /**
     * 发送 数据事件（使用内部信息渠道）
     */
    public static void sendACGGameEventBroadcast(String bizId, String eventName, String eventValue, Map<String, Object> extInfoMap) {
        // Only eventName and eventValue reach the JS core; nothing is sent when no
        // CGJSCoreProtocol is registered for the bizId.
        CGJSCoreProtocol jsCoreProtocol = ZennoRioService.getMultipInstanceService(bizId, CGJSCoreProtocol.class);
        if (jsCoreProtocol != null) {
            jsCoreProtocol.publicEvent(eventName, eventValue);
        }
    }

    public static void sendACGGameEventBroadcast(String bizId, String methodLevel, String type, String code, Object msg) {
        CGPaaSListenerProtocol listenerProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaaSListenerProtocol.class);
        if (listenerProtocol != null) {
            // The first listener argument is always the empty string.
            listenerProtocol.onListener("", methodLevel, type, code, msg);
        }
    }

    public static void updateGlobalNetworkAccessAction(final String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        // The protocol is captured before the task is queued, so the result goes to that instance
        // even if another is registered for the bizId in the meantime; the blocking ping runs on
        // DetectExecutor, off the calling thread.
        DetectExecutor.asynExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isNetWorkAccessAble = checkNetworkAccessAble(null);
                    // Stored as 1 when the ping succeeded and 0 otherwise, including when the
                    // device reports no network.
                    int netWorkStatus = isNetWorkAccessAble ? 1 : 0;
                    cgReportExtraInfoProtocol.addGlobalParam("monitor_networkAccess", netWorkStatus);
                } catch (Exception exception) {
                    LogUtil.e("CGGameEventUtil", exception.getMessage());
                }
            }
        });
    }

    static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(ContextUtil.getContext());
    }

    public static boolean checkNetworkAccessAble(String domain) {
        // Locking on the class lets only one ping run at a time, so a second caller waits for the
        // first. With no connected network the method returns false at once, without pinging.
        synchronized (CGGameEventUtil.class) {
            if (isNetworkConnected()) {
                boolean connected = false;
                if (TextUtils.isEmpty(domain)) {
                    // An empty or null domain falls back to the debug.ac.game.paas.ping_host
                    // system property, with the literal as its default value.
                    domain = SystemPropertyUtil.getSystemProperty("debug.ac.game.paas.ping_host", "223.5.5.5");
                }
                long startTime = System.currentTimeMillis();
                BufferedReader bufferedReader = null;
                try {
                    // Sends a single packet with a one-second deadline (-c 1, -w 1), so a host
                    // that does not answer does not hold the lock for long.
                    Process process = Runtime.getRuntime().exec("ping -c 1 -i 1 -w 1 " + domain);
                    int status = process.waitFor();
                    LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble waitFor = [" + status + "]");
                    // The exit status gives the first answer, and the output lines below can then
                    // override it.
                    connected = status == 0;
                    String line = null;
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    //过滤出ttl 可以访问表名联通，否则得不到包。
                    while ((line = bufferedReader.readLine()) != null) {
                        System.out.println(line);
                        if (!TextUtils.isEmpty(line)) {
                            String lineString = line.toLowerCase();
                            // Checked line by line, and the last matching line decides: a "100%"
                            // loss or an "exceed" message forces false, and a reply line with
                            // "ttl=" forces true. Example: "ttl=117" followed by "0% packet loss"
                            // ends true, because the summary matches neither test.
                            if (lineString.contains("100%") || lineString.contains("exceed")) {
                                connected = false; //ping not communicate
                            } else if (lineString.contains("ttl=")) //ping  communicate
                            {
                                connected = true;
                            }
                        }
                    }
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble cost  = [" + (System.currentTimeMillis() - startTime) + "]");
                return connected;
            }
            return false;
        }
    }

    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String host, int port, int timeout) {
        // Passes host, port and timeout straight to NetworkUtil and returns its pair unchanged.
        return NetworkUtil.checkAccessAble(host, port, timeout);
    }

    public static void putCGReportExtraInfo(String chainIdType, final String extraInfoValueJsonString, String bizId) {
        CGReportExtraInfoProtocol cgReportExtraInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        // The string must parse to a JSON object. An empty string, an empty object or a parse
        // failure leaves the stored params unchanged, and a failure is only printed.
        if (!TextUtils.isEmpty(extraInfoValueJsonString)) {
            try {
                JSONObject jsonObject = JSON.parseObject(extraInfoValueJsonString);
                if (jsonObject != null && jsonObject.size() > 0) {
                    cgReportExtraInfoProtocol.addParams(chainIdType, jsonObject);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
