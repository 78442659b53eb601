/*
 * Declares the operations of the game core. It sets up the JavaScript runtime, either QuickJS from
 * a script or a WebView, and runs and ends game sessions. It forwards host-built and touch input
 * to the game, sets audio, bitrate and video size, and passes on the host's lifecycle and
 * permission callbacks. Calls that concern one session take a handleId to name it, while pause,
 * resume, the input methods and the setting calls take none.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGNotifyActionResultParams;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game core (streaming engine and renderer) that the game-core plugin registers, per bizId
 * and globally.
 */
public interface CGGameCoreProtocol {
    void init(Context context);

    /**
     * An alternative to initWebView and setWebView for hosting the js script; callBack is the
     * JSLoadCallBack for this load.
     */
    void initQuickJs(String js, JSLoadCallBack callBack, JSRuntimeConfig config);

    void initWebView(WebView webView);

    void setWebView(WebView webView);

    void tryReloadJsFile(String js, JSLoadCallBack callBack);

    void prepare(String handleId, CGGameCorePrepareObj prepareObj);

    void start(Context context, String handleId, FrameLayout container);

    /**
     * There are two ways to end a session: by handle alone, with a flag for sending an exit event,
     * or with the session, user and queue tag given explicitly.
     */
    void stop(String handleId, boolean sendExitEvent);

    void stop(String handleId, String gameSession, String gameUserId, String queueTag);

    void pause();

    void resume();

    void retryConnectServer();

    void checkNetworkSpeed(String handleId, long timeOut);

    void requestRegionList(String handleId, String mixGameId, boolean affectChainID);

    void requestGameState(String handleId, String method, String data);

    void refreshConfig(Map<String, Object> updateMap, String handleId);

    void setGamingConfig(JSONObject config, String handleId);

    String getBizDataForServer();

    String getContainerIP();

    String getDisplaySize();

    /**
     * hidKey takes a CGHid getDesc value, e.g. "hid_mouse" for CGHid.HID_MOUSE; setHidConfig uses
     * the same keys.
     */
    boolean getHidConfig(String hidKey);

    boolean setHidConfig(String hidKey, boolean enable);

    void customGamepadEvent(CGCustomGamepadEventObj event);

    void customKeyboardEvent(CGKeyboardEventObj event);

    void customMouseEvent(CGMouseEventObj event);

    void defaultTouchEvent(MotionEvent motionEvent);

    void resetGamePadInfo(int playerIndex);

    void notifyActionResult(CGNotifyActionResultParams params);

    void sendDataToGame(byte[] data);

    /**
     * Same as the one-argument form, with a params map passed alongside the bytes.
     */
    void sendDataToGame(byte[] data, HashMap<String, Object> params);

    void serviceSendCommand(String msg);

    void setAudioMute(Context context, boolean mute);

    void setBitrate(Context context, int bitrate, int bitrateAdaptionStatus);

    void setVideoSize(Context context, int videoSize);

    void enableAdjustBandwithRate(boolean enable);

    void updateBandwithConfig(int packageCount, double firstTimeCost, boolean needLog);

    void reportDownloadedBytes(long downloadedBytes);

    void enableRemoteLog(String[] tags);

    void disableRemoteLog();

    /**
     * These four match the Android Activity callbacks of the same names and parameters, so the
     * host can forward them as they arrive.
     */
    void onConfigurationChanged(Configuration config);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config);

    void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration config);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void remoteBusDownloadVideo(String url, boolean add, String downloadPath);

    void remoteBusSetDownloadPicturePath(boolean add);

    /**
     * remoteBusStopDownloadVideo and remoteBusStopUploadPicture are the stop counterparts of
     * remoteBusDownloadVideo and remoteBusUploadPicture.
     */
    void remoteBusStopDownloadVideo();

    void remoteBusUploadPicture(String url, boolean upload);

    void remoteBusStopUploadPicture();
}
