/*
 * Polls the trade-status endpoint for one created order until it reaches a final state, reporting
 * through the callback given to setCallback. start() builds the query URL and posts a query to the
 * ClockTimer's thread after 3 seconds. Each query first passes the clock's pause gate and then
 * issues a GET; the response handler decides whether to post the next one. After 6 minutes of
 * polling, one query uses a URL built with the YES flag. Polling stops on a non-zero ret_code, a
 * SUCCESS or FAILED status, a missing callback, or once the activity has been collected.
 */
package com.selnolix.tvpay.data.pay.poll;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.bean.createorder.OrderSuccessJson;
import com.selnolix.tvpay.data.bean.tradestatus.DataDecodeJson;
import com.selnolix.tvpay.data.bean.tradestatus.TradeStatusRequest;
import com.selnolix.tvpay.data.bean.tradestatus.TradeStatusSuccessJson;
import com.selnolix.tvpay.http.KKHttpClient;
import com.selnolix.tvpay.utils.CryptoUtils;
import com.selnolix.tvpay.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * 查询订单状态器
 */
public class TradeStatusPoller {
    long startTime;
    /**
     * Time the last forced query was chosen; buildUrl measures the 6-minute gap from it.
     */
    long lastPollTime;
    String pollUrl;
    String forcedPollUrl;
    OrderSuccessJson order;

    ClockTimer clock;
    KKHttpClient.Callback<String, String> callback;
    WeakReference<Activity> activityRef;

    public TradeStatusPoller(Activity activity, OrderSuccessJson order) {
        activityRef = new WeakReference<>(activity);
        this.order = order;
        clock = new ClockTimer(activity);
    }

    public void start() {
        startTime = System.currentTimeMillis();
        lastPollTime = startTime;
        TradeStatusRequest request = new TradeStatusRequest(order, "");
        pollUrl = "v2/QRTradeStatus/getTradeStatus.do?" + request.getUrl();
        // Clears any paused state left over, so the first query does not block.
        clock.releaseClock();
        scheduleQuery();
    }

    public OrderSuccessJson getOrder() {
        return order;
    }

    public void setCallback(KKHttpClient.Callback<String, String> callback) {
        this.callback = callback;
    }

    public KKHttpClient.Callback<String, String> getCallback() {
        return callback;
    }

    public void resetClock() {
        clock.scheduleRelease();
    }


    /**
     * Each run posts one follow-up, and only from the response handler, so a chain never overlaps
     * its own requests and queries are spaced 3 s plus request time apart.
     */
    private void scheduleQuery() {
        clock.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Blocks the clock thread while the clock is paused; the time is read after waking
                // so buildUrl sees the real gap.
                clock.waitIfReleasing();
                final long now = System.currentTimeMillis();

                // activityRef is set in the constructor and never nulled, so this branch fires
                // when the weak reference is cleared; quitting the looper ends the chain.
                if (activityRef == null || activityRef.get() == null) {
                    Logger.error("TradeStatusPresenter", "mActivity=" + activityRef + "mActivity.get=" + activityRef.get());
                    clock.getLooper().quit();
                    return;
                }

                KKHttpClient client = KKHttpClient.getInstance(activityRef.get());
                client.get(buildUrl(now), new KKHttpClient.Callback<String, String>() {
                    public void onSuccess(String response) {
                        // With no callback set the response is dropped and no further query is
                        // scheduled, so setCallback must precede the first response.
                        if (callback == null) {
                            Logger.error("TradeStatusPresenter", "mCallBack=" + callback);
                        } else {
                            if (handleResponse(response, true, callback)) {
                                scheduleQuery();
                            }
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (callback == null) {
                            Logger.error("TradeStatusPresenter", "mCallBack=" + callback);
                        } else {
                            if (handleResponse(s, false, callback)) {
                                scheduleQuery();
                            }
                        }
                    }
                });
            }
        }, 3000);
    }

    /**
     * 处理支付状态网络请求返回的json数据
     */
    private boolean handleResponse(String baseResponse, boolean authenticated, KKHttpClient.Callback<String, String> callback) {
        // The result means keep polling: true for transport errors and for empty or unreadable
        // responses, false once a final result has been delivered to callback.
        if (!authenticated) {
            return true;
        }
        try {
            if (TextUtils.isEmpty(baseResponse)) {
                return true;
            }
            TradeStatusSuccessJson tradeStatusSuccessJson = new Gson().fromJson(baseResponse, TradeStatusSuccessJson.class);
            if (tradeStatusSuccessJson == null) return true;
            if (tradeStatusSuccessJson.getRet() == null) return true;
            // A non-zero code ends polling with ret_msg and ret_code joined by a colon, e.g.
            // "expired:1002".
            if (!"0".equals(tradeStatusSuccessJson.getRet().getRet_code())) {
                callback.onError(tradeStatusSuccessJson.getRet().getRet_msg() + ":" + tradeStatusSuccessJson.getRet().getRet_code());
                return false;
            }
            if (TextUtils.isEmpty(tradeStatusSuccessJson.getData())) {
                return true;
            }
            String decrypt = CryptoUtils.decrypt(tradeStatusSuccessJson.getData());

            DataDecodeJson dataDecodeJson = new Gson().fromJson(decrypt, DataDecodeJson.class);

            if (dataDecodeJson == null)
                return true;

            if (TextUtils.isEmpty(dataDecodeJson.getTrade_status())) {
                return true;
            }

            return handleStatus(dataDecodeJson.getTrade_status(), callback);
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * build 请求接口地址,正常情况下每3秒请求一次，每隔6分钟调用接口传入YES
     */
    private String buildUrl(long now) {

        // With polls about 3 s apart from t=0, the first poll at or after 360000 ms (6 min),
        // roughly the 120th, is forced; lastPollTime then resets, so the next forced one comes
        // about 6 minutes later.
        if (now - lastPollTime < 360000L) {
            return pollUrl;
        } else {
            lastPollTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(forcedPollUrl)) {
                TradeStatusRequest forcedRequest = new TradeStatusRequest(order, "YES");
                forcedPollUrl = "v2/QRTradeStatus/getTradeStatus.do?" + forcedRequest.getUrl();
            }
            return forcedPollUrl;
        }
    }

    /**
     * 处理支付状态
     */
    private boolean handleStatus(final String tradeStatus, final KKHttpClient.Callback<String, String> callback) {

        // Only SUCCESS and FAILED end polling; UNKNOWN and any other status keep it going.
        switch (tradeStatus) {
            case "SUCCESS":
                callback.onSuccess(tradeStatus);
                return false;
            case "FAILED":
                callback.onError("当前订单已关闭，支付失败，可以重新下单购买。:265003");
                return false;
            case "UNKNOWN":
            default:
                return true;
        }
    }

}
