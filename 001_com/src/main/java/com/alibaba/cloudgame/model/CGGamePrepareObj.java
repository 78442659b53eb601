/*
 * Plain public fields with no logic, the same set under the same names as CGGameCorePrepareObj;
 * numbers and flags left unset read as 0 or false.
 */
package com.alibaba.cloudgame.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the host hands to prepare a game. deviceType ("tv" or "mobile") must be set.
 */
public class CGGamePrepareObj {
    public String mixGameId;
    public String region;
    public String userId;
    public String token;
    public int userLevel;
    public boolean autoReconnect;
    public String gameCmdParam;
    public boolean linkPlay;
    public String gameSession;
    public boolean force264;
    public boolean forceStart;
    public String deviceType;
    public boolean disableAutoAdapterView;
    public boolean requireControllerData;
    /**
     * Starts as an empty map, so callers can put extra entries without a null check.
     */
    public Map<String, Object> extraParams = new HashMap<>();
    public boolean bitrateSelfAdaption;
    public int bitrate;
    public String resolution;
    public int fps;
    public int vipLevel;
    public List<Integer> controllerIds;
    public boolean manualReconnect;
    public int connectType;
}
