// Stand-in for the remote game-core plugin's CGGameCoreProtocol, the streaming engine and renderer
// (the plugin can't be had and there is no game server). It keeps the session, the HID switches
// per key and the input counts, hands input on to the bizId's gamepad and keyboard/mouse server
// stand-ins, and answers each request as an event under the request's handle id to the bizId's
// listeners: type "10" (game) or "20" (region), codes EVENT_* below, msg a JSON string.
package com.alibaba.cloudgame.plugins;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGNotifyActionResultParams;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameCoreStandIn implements CGGameCoreProtocol {
    public static final String EVENT_PREPARED = "201010";
    public static final String EVENT_STARTED = "201020";
    public static final String EVENT_STOPPED = "201030";
    public static final String EVENT_CONFIG_REFRESHED = "201040";
    public static final String EVENT_GAME_STATE = "201050";
    public static final String EVENT_GAMING_CONFIG = "201060";
    public static final String EVENT_NETWORK_SPEED = "201070";
    public static final String EVENT_REGION_LIST = "202010";

    private final String mBizId;
    private final Map<String, Boolean> mHidConfig = new ConcurrentHashMap<>();
    private final Map<String, Integer> mInputCounts = new ConcurrentHashMap<>();
    private final Map<String, Object> mConfig = new ConcurrentHashMap<>();
    private Context mContext;
    private WebView mWebView;
    CGGameCorePrepareObj mPrepareObj;
    String mGameSession = "";
    private View mGameView;
    private String mState = "idle";
    private boolean mAudioMute;
    private boolean mRemoteLog;
    private int mVideoSize;
    private long mDownloadedBytes;
    private long mBytesSent;

    public GameCoreStandIn(String bizId) {
        mBizId = bizId;
    }

    private void answer(String handleId, String type, String code, JSONObject msg) {
        CGPaaSListenerProtocol listener = ZennoRioService.getMultipInstanceService(mBizId, CGPaaSListenerProtocol.class);
        if (listener != null) {
            listener.onListener(handleId, "onStateChange", type, code, msg.toJSONString());
        }
    }

    /**
     * Counts one input event of the given kind on the stream.
     */
    void countInput(String kind) {
        mInputCounts.merge(kind, 1, Integer::sum);
    }

    private JSONObject session() {
        JSONObject session = new JSONObject();
        session.put("gameSession", mGameSession);
        session.put("state", mState);
        session.put("inputCounts", new HashMap<>(mInputCounts));
        session.put("bytesSent", mBytesSent);
        session.put("downloadedBytes", mDownloadedBytes);
        session.put("audioMute", mAudioMute);
        session.put("videoSize", mVideoSize);
        session.put("remoteLog", mRemoteLog);
        return session;
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void initQuickJs(String script, JSLoadCallBack callBack, JSRuntimeConfig config) {
        tryReloadJsFile(script, callBack);
    }

    @Override
    public void tryReloadJsFile(String script, JSLoadCallBack callBack) {
        // The JS runtime stand-in takes any script text; nothing to run means the load failed.
        if (script == null || script.trim().isEmpty()) {
            callBack.onLoadFail();
        } else {
            callBack.onLoadSuccess();
        }
    }

    @Override
    public void initWebView(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void prepare(String handleId, CGGameCorePrepareObj prepareObj) {
        mPrepareObj = prepareObj;
        mGameSession = prepareObj.gameSession != null && !prepareObj.gameSession.isEmpty()
                ? prepareObj.gameSession : prepareObj.mixGameId + "-" + handleId;
        mInputCounts.clear();
        mState = "prepared";
        JSONObject msg = session();
        msg.put("mixGameId", prepareObj.mixGameId);
        msg.put("region", prepareObj.region);
        msg.put("userId", prepareObj.userId);
        msg.put("extraParams", prepareObj.extraParams);
        answer(handleId, "10", EVENT_PREPARED, msg);
    }

    @Override
    public void start(Context context, String handleId, FrameLayout container) {
        // The game's picture would be rendered into this view; a solid colour stands in for it.
        mGameView = new View(context);
        mGameView.setBackgroundColor(Color.DKGRAY);
        container.addView(mGameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mState = "playing";
        answer(handleId, "10", EVENT_STARTED, session());
    }

    private void endSession(String handleId, JSONObject msg) {
        if (mGameView != null && mGameView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mGameView.getParent()).removeView(mGameView);
        }
        mGameView = null;
        mState = "stopped";
        msg.put("state", mState);
        answer(handleId, "10", EVENT_STOPPED, msg);
    }

    @Override
    public void stop(String handleId, boolean sendExitEvent) {
        JSONObject msg = session();
        msg.put("sendExitEvent", sendExitEvent);
        endSession(handleId, msg);
    }

    @Override
    public void stop(String handleId, String gameSession, String gameUserId, String queueTag) {
        JSONObject msg = session();
        msg.put("gameSession", gameSession);
        msg.put("userId", gameUserId);
        msg.put("queueTag", queueTag);
        endSession(handleId, msg);
    }

    @Override
    public void pause() {
        if ("playing".equals(mState)) {
            mState = "paused";
        }
    }

    @Override
    public void resume() {
        if ("paused".equals(mState)) {
            mState = "playing";
        }
    }

    @Override
    public void refreshConfig(Map<String, Object> configMap, String handleId) {
        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
            if (entry.getValue() != null) {
                mConfig.put(entry.getKey(), entry.getValue());
            }
        }
        answer(handleId, "10", EVENT_CONFIG_REFRESHED, new JSONObject(configMap));
    }

    @Override
    public void requestGameState(String handleId, String method, String data) {
        JSONObject msg = session();
        msg.put("method", method);
        msg.put("data", data);
        answer(handleId, "10", EVENT_GAME_STATE, msg);
    }

    @Override
    public void setGamingConfig(JSONObject jsonObject, String handleId) {
        if (jsonObject != null) {
            mConfig.putAll(jsonObject);
        }
        answer(handleId, "10", EVENT_GAMING_CONFIG, new JSONObject(mConfig));
    }

    @Override
    public void requestRegionList(String handleId, String mixGameId, boolean affectChainId) {
        // With no region service, the only region is the one the session was prepared for.
        JSONObject msg = new JSONObject();
        msg.put("mixGameId", mixGameId);
        msg.put("affectChainId", affectChainId);
        msg.put("regions", mPrepareObj != null && mPrepareObj.region != null
                ? new String[]{mPrepareObj.region} : new String[0]);
        answer(handleId, "20", EVENT_REGION_LIST, msg);
    }

    @Override
    public void checkNetworkSpeed(String handleId, long timeOut) {
        // No server to measure against: the loopback answers at once, well inside timeOut.
        long begin = System.currentTimeMillis();
        JSONObject msg = new JSONObject();
        msg.put("timeOut", timeOut);
        msg.put("costTime", System.currentTimeMillis() - begin);
        msg.put("host", getContainerIP());
        answer(handleId, "10", EVENT_NETWORK_SPEED, msg);
    }

    @Override
    public String getContainerIP() {
        // The game container is this machine while a session is open.
        return mPrepareObj != null ? "127.0.0.1" : "";
    }

    @Override
    public String getDisplaySize() {
        if (mGameView == null) {
            return "";
        }
        return mGameView.getWidth() + "x" + mGameView.getHeight();
    }

    @Override
    public String getBizDataForServer() {
        JSONObject data = session();
        data.put("bizId", mBizId);
        return data.toJSONString();
    }

    @Override
    public boolean getHidConfig(String hidKey) {
        Boolean enable = mHidConfig.get(hidKey);
        return enable != null && enable;
    }

    @Override
    public boolean setHidConfig(String hidKey, boolean enable) {
        mHidConfig.put(hidKey, enable);
        return true;
    }

    @Override
    public void customGamepadEvent(CGCustomGamepadEventObj eventObj) {
        countInput("gamepad");
        CGGamePadServerProtocol server = ZennoRioService.getMultipInstanceService(mBizId, CGGamePadServerProtocol.class);
        if (server instanceof GamePadServerStandIn) {
            ((GamePadServerStandIn) server).onCustomEvent(eventObj.eventTimestamp);
        }
    }

    @Override
    public void customKeyboardEvent(CGKeyboardEventObj eventObj) {
        customKeyboardMouseEvent("keyboard", eventObj.eventTimestamp);
    }

    @Override
    public void customMouseEvent(CGMouseEventObj eventObj) {
        customKeyboardMouseEvent("mouse", eventObj.eventTimestamp);
    }

    private void customKeyboardMouseEvent(String kind, long eventTimestamp) {
        countInput(kind);
        CGKeyboardMouseServerProtocol server = ZennoRioService.getMultipInstanceService(mBizId, CGKeyboardMouseServerProtocol.class);
        if (server instanceof KeyboardMouseServerStandIn) {
            ((KeyboardMouseServerStandIn) server).onCustomEvent(eventTimestamp);
        }
    }

    @Override
    public void defaultTouchEvent(MotionEvent motionEvent) {
        countInput("touch");
    }

    @Override
    public void resetGamePadInfo(int playerIndex) {
        CGGamePadServerProtocol server = ZennoRioService.getMultipInstanceService(mBizId, CGGamePadServerProtocol.class);
        if (server instanceof GamePadServerStandIn) {
            ((GamePadServerStandIn) server).reset(playerIndex);
        }
    }

    @Override
    public void sendDataToGame(byte[] data) {
        mBytesSent += data != null ? data.length : 0;
    }

    @Override
    public void sendDataToGame(byte[] data, HashMap<String, Object> params) {
        sendDataToGame(data);
    }

    @Override
    public void serviceSendCommand(String msg) {
        if (msg != null) {
            sendDataToGame(msg.getBytes());
        }
    }

    @Override
    public void notifyActionResult(CGNotifyActionResultParams params) {
        countInput("actionResult");
    }

    @Override
    public void retryConnectServer() {
        if ("stopped".equals(mState) && mPrepareObj != null) {
            mState = "prepared";
        }
    }

    @Override
    public void setAudioMute(Context context, boolean mute) {
        mAudioMute = mute;
    }

    @Override
    public void setBitrate(Context context, int bitrate, int bitrateAdaptionStatus) {
        mConfig.put("bitrate", bitrate);
        mConfig.put("bitrateSelfAdaption", bitrateAdaptionStatus);
    }

    @Override
    public void setVideoSize(Context context, int videoSize) {
        mVideoSize = videoSize;
    }

    @Override
    public void enableRemoteLog(String[] tags) {
        mRemoteLog = true;
    }

    @Override
    public void disableRemoteLog() {
        mRemoteLog = false;
    }

    @Override
    public void enableAdjustBandwithRate(boolean enable) {
        mConfig.put("adjustBandwithRate", enable);
    }

    @Override
    public void reportDownloadedBytes(long downloadedBytes) {
        mDownloadedBytes += downloadedBytes;
    }

    @Override
    public void updateBandwithConfig(int packageCount, double firstTimeCost, boolean needLog) {
        mConfig.put("packageCount", packageCount);
        mConfig.put("firstTimeCost", firstTimeCost);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void remoteBusDownloadVideo(String url, boolean add, String downloadPath) {
    }

    @Override
    public void remoteBusSetDownloadPicturePath(boolean add) {
    }

    @Override
    public void remoteBusStopDownloadVideo() {
    }

    @Override
    public void remoteBusStopUploadPicture() {
    }

    @Override
    public void remoteBusUploadPicture(String url, boolean upload) {
    }
}
