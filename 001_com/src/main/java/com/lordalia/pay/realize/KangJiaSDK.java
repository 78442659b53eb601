/*
 * Wraps a TV payment client in a singleton that is created on first use. initSDK reads cp_id,
 * appid, key and the callback URL, creates the client and registers activity callbacks. pay then
 * builds an order, signs it and launches the client's payment. initSDK must run first, because pay
 * uses the client and activity it stores. The result comes back through onActivityResult, which
 * reports 10 to the listener for a zero ret_code and 11 for any other numeric code. The login,
 * logout, account and exit methods do nothing.
 */
package com.lordalia.pay.realize;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selnolix.tvpay.KKPayClient;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.utils.MD5Util;
import com.lordalia.pay.virtual.IActivityListener;
import com.lordalia.pay.virtual.IXYSDKListener;
import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.SDKParams;
import com.lordalia.pay.virtual.XYSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KangJiaSDK {
    private static final String TAG = "KangJiaSDK";
    private static KangJiaSDK instance;
    private String cp_id = "";
    private String appid = "";
    private String KEY = "";
    private String payCallbackUrl = "";
    private KKPayClient mKKPayClient;
    /**
     * This field is static and is replaced on each initSDK call; pay passes it to the client as
     * the launching activity.
     */
    private static Activity mContext;
    private IXYSDKListener mlistener;

    private KangJiaSDK() {

    }

    public static KangJiaSDK getInstance() {
        if (instance == null) {
            instance = new KangJiaSDK();
        }
        return instance;
    }

    public void initSDK(final Activity context, SDKParams params) {
        parseSDKParams(params);
        initSDK(context);
    }

    private void initSDK(final Activity context) {

        mKKPayClient = new KKPayClient(context);
        mContext = context;
        // The listener reference is taken once here, so the result handler keeps this one even if
        // XYSDK's listener is replaced later.
        mlistener = XYSDK.getInstance().getListener();

        XYSDK.getInstance().setActivityCallback(new IActivityListener() {
            @Override
            public void onCreate() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {
                // Releases the payment client when the host activity is destroyed.
                if (mKKPayClient != null) {
                    mKKPayClient.destroy();
                }
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i(TAG, "onActivityResult ......");
                // Only request code 0 with a non-null intent is handled: ret_code "0" maps to 10,
                // and any other numeric code maps to 11.
                if (requestCode == 0 && data != null) {
                    Log.i(TAG, "onActivityResult ......" + data.getStringExtra("ret_code"));
                    String ret_code = data.getStringExtra("ret_code");
                    String ret_msg = data.getStringExtra("ret_msg");
                    int ret_code_num = Integer.valueOf(ret_code);
                    if (ret_code_num == 0) {
                        mlistener.onPayResult(10, "支付成功");
                    } else {
                        mlistener.onPayResult(11, "支付失败");
                    }
                }
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onBackPressed() {

            }
        });
    }

    private void parseSDKParams(SDKParams params) {
        // Reads the four settings that pay needs; they stay in the singleton until the next
        // initSDK call.
        cp_id = params.getString("cp_id");
        appid = params.getString("appid");
        KEY = params.getString("key");
        payCallbackUrl = params.getString("paycallbackurl");
        Log.i(TAG, "cp_id:" + cp_id + " appid:" + appid +
                " payCallbackUrl:" + payCallbackUrl);
    }

    public void login() {

    }

    public void switchAccount() {

    }

    public void logout() {

    }

    public void showUserCenter() {

    }

    public void exit() {

    }

    public void pay(final PayParams data) {
        // Normalizes the price through a double, so both "6" and "6.00" become "6.0". The same
        // string goes into the order and into the signature, so the two match.
        final String price = String.valueOf(Double.parseDouble(data.getPrice()));
        Map<String, String> requestdata = new HashMap<>();
        //设置支付基本信息
        SelnolixPayOrderBuilder orderBuilder = new SelnolixPayOrderBuilder();
        try {
            orderBuilder.setCpId(cp_id)
                    .setAppId(appid)
                    .setGoodsId(data.getProductId())
                    .setGoodsName(data.getProductName())
                    .setCpOrderId(data.getOrderId())
                    .setPrice(price)
                    .setPayAmount(1)
                    .setUseSelnolixUserSys("1")
                    .setDistributionChannels("1")
                    .setNotifyUrl(payCallbackUrl);
            //参与签名的请求参数
            requestdata.put("cp_id", cp_id);
            // Puts into the map the same values given to the builder, under their request field
            // names; the signature is computed over these values.
            requestdata.put("app_id", appid);
            requestdata.put("goods_id", data.getProductId());
            requestdata.put("goods_name", data.getProductName());
            requestdata.put("cp_order_id", data.getOrderId());
            requestdata.put("price", price);
            requestdata.put("pay_amount", "1");
            requestdata.put("use_selnolix_user_sys", "1");
            requestdata.put("distribution_channels", "1");
            requestdata.put("notify_url", payCallbackUrl);
            // The signing key is the uppercase MD5 of the configured key, not the raw key.
            String md5Key = MD5Util.MD5Encode(KEY).toUpperCase();
            Log.i(TAG, "price:" + price);
            //计算提交数据的签名
            String sign = KangJiaSDK.doSign(requestdata, md5Key, "UTF-8");
            orderBuilder.setSign(sign);
            // Launches the client's payment screen from the stored activity. Any exception while
            // building or signing is only logged, so no listener callback follows.
            mKKPayClient.pay(mContext, orderBuilder);
        } catch (Exception e) {
            Log.e("zz", "e = " + e.getMessage());
        }

    }

    /**
     * 计算签名
     *
     * @param sortedParams 上送值
     * @param md5Key       md5过后的key
     * @return 签名字符串
     */
    public static String doSign(Map<String, String> sortedParams, String md5Key, String charset) {
        // Returns an empty string if building or hashing the content throws.
        String sign = "";
        try {
            StringBuffer content = new StringBuffer();
            List<String> keys = new ArrayList<String>(sortedParams.keySet());
            // Keys are sorted in String natural order, so the map's own order does not matter. For
            // example, {price=6.0, app_id=A} with key K becomes "app_id=A&price=6.0&key=K" before
            // hashing.
            Collections.sort(keys);
            int index = 0;
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = sortedParams.get(key);
                // index always equals i, so only the first pair has no leading "&". A null value
                // is appended as the text "null".
                content.append((index == 0 ? "" : "&") + key + "=" + value);
                index++;
            }
            String beforeMd5 = content + "&key=" + md5Key;
            Log.i(TAG, "doSign content = " + content);
            // Hashes the joined string in the given charset and uppercases the result.
            sign = MD5Util.MD5Encode(beforeMd5, charset).toUpperCase();
            Log.i(TAG, "doSign Server_Sign = " + sign);
        } catch (Exception e) {
            Log.e(TAG, "doSign e =" + e.getMessage());
        }
        return sign;
    }
}
