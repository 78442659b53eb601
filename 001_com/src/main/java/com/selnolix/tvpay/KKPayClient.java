/*
 * Starts a payment screen for an order and turns its activity result into success, failure or
 * cancel callbacks. pay checks the activity, the network and the amount, adds device identifiers
 * to the order builder, validates it, and launches PayActivity for a result with request code 0,
 * passing the order as JSON and the caller's process id. The caller forwards its onActivityResult
 * arguments to a KKPayResult subclass, whose constructor matches that request code and dispatches
 * on the returned code.
 */
package com.selnolix.tvpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.selnolix.tvpay.data.bean.builder.SelnolixPayGoodsBuilder;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.utils.DebugLog;
import com.selnolix.tvpay.utils.Logger;
import com.selnolix.tvpay.utils.NetworkUtils;

public class KKPayClient {
    private String tag = KKPayClient.class.getSimpleName();
    private Context context;

    public KKPayClient(Context context) {
        this.context = context;
    }

    public void pay(@NonNull Activity activity, SelnolixPayOrderBuilder orderBuilder) throws Exception {
        // Each early return only logs a warning or shows a toast; the caller gets no callback.
        if (activity == null) {
            Logger.warn(tag, "context can't be null");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // A zero or negative amount is rejected before any identifier is read.
        if (orderBuilder.getPayAmount() <= 0) {
            Toast.makeText(activity, "买" + orderBuilder.getPayAmount() + "件商品？你逗我？", Toast.LENGTH_SHORT).show();
            return;
        }

        //获取设备号
        try {
            // Each identifier is read in its own try, so one failure leaves that field unset but
            // lets the others and the launch go on.
            orderBuilder.setDeviceId(DebugLog.getDeviceId(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            orderBuilder.setAndroidId(Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            orderBuilder.setWifi_mac(DebugLog.getWifiMac(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // validate runs after the identifiers are set; anything it throws leaves pay, which
        // declares throws Exception.
        orderBuilder.validate();
        launchPayActivity(activity, orderBuilder);
    }

    private void launchPayActivity(Activity activity, SelnolixPayOrderBuilder orderBuilder) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.selnolix.tvpay.OrderInfo", orderBuilder.toJsonString());
        Logger.info("cPid:" + Process.myPid());
        intent.putExtra("pid", Process.myPid());
        try {
            // Request code 0 is the one KKPayResult checks; if the activity cannot be started, a
            // toast is shown instead.
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "支付出错，请检查是否注册支付组件", Toast.LENGTH_LONG).show();
        }
    }

    @Deprecated
    public void pay(@NonNull Activity activity, SelnolixPayGoodsBuilder goodsBuilder) {
        Logger.verbose("使用康佳后台支付功能暂未开放");
    }

    public static abstract class KKPayResult {
        public KKPayResult(int requestCode, int resultCode, Intent data) {
            Logger.info("requestCode:" + requestCode + " resultCode:" + resultCode);
            // Any other request code is ignored and no callback fires.
            if (requestCode == 0) {
                String payResultCode, payResultWord;
                // Missing result data counts as a cancel with code 265015.
                if (data == null) {
                    payResultCode = "265015";
                    payResultWord = "取消支付";
                    onPayCancel(payResultCode, payResultWord);
                    return;
                }
                payResultCode = data.getStringExtra("ret_code");
                payResultWord = data.getStringExtra("ret_msg");
                Logger.info("payResultCode:" + payResultCode + " payResultWord:" + payResultWord);
                // A missing ret_code is neither 0 nor 265015, so it ends in onPayFailure.
                if ("0".equalsIgnoreCase(payResultCode)) {
                    onPaySucceed(payResultCode, payResultWord);
                } else if ("265015".equalsIgnoreCase(payResultCode)) {
                    onPayCancel(payResultCode, payResultWord);
                } else {
                    onPayFailure(payResultCode, payResultWord);
                }
            }
        }

        public abstract void onPaySucceed(String code, String message);

        public abstract void onPayFailure(String code, String message);

        public abstract void onPayCancel(String code, String message);
    }

    @Deprecated
    public void destroy() {

    }

}
