/*
 * Wraps the payment server calls: fetching the available pay channels, creating an order for a
 * chosen channel, and downloading files. The two JSON calls share one pattern. Each posts the
 * request's form data and parses a ret envelope whose ret_code must be "0". It then decrypts the
 * data payload with CryptoUtils and parses it into the typed result handed to callback.onSuccess.
 * Every other outcome on those paths reaches the caller as onError, mostly with an empty string.
 */
package com.selnolix.tvpay.data.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.data.bean.createorder.CreateOrderRequest;
import com.selnolix.tvpay.data.bean.createorder.OrderAnsDataJson;
import com.selnolix.tvpay.data.bean.createorder.OrderSuccessJson;
import com.selnolix.tvpay.data.bean.getpaychannel.GetPayChannelRequest;
import com.selnolix.tvpay.data.bean.getpaychannel.PayChannelSuccessJson;
import com.selnolix.tvpay.data.bean.getpaychannel.PaychannelStatus;
import com.selnolix.tvpay.http.KKHttpClient;
import com.selnolix.tvpay.http.KKHttpClient.Callback;
import com.selnolix.tvpay.utils.CryptoUtils;
import com.selnolix.tvpay.utils.DebugLog;
import com.selnolix.tvpay.utils.Logger;

import java.io.File;

public class PayApi {

    /**
     * Public and static, so a value set before construction changes where every later PayApi sends
     * its relative paths.
     */
    public static String baseUrl = "https://tvpay.kkapp.com/kkpayserver/";
    Activity activity;
    private KKHttpClient client;

    public PayApi(Activity activity) {
        this.activity = activity;
        // The client comes from getInstance rather than new, and its base URL is set here so the
        // relative paths used below resolve against baseUrl.
        this.client = KKHttpClient.getInstance(activity);
        client.setBaseUrl(baseUrl);
    }


    /**
     * Calls callback.onSuccess only when ret_code is "0", data is non-empty and the decrypted text
     * parses to a non-null object; each other outcome calls onError once.
     */
    public void getPayChannel(SelnolixPayOrderBuilder selnolixPayOrderBuilder, final Callback<PayChannelSuccessJson, String> callback) {
        GetPayChannelRequest payChannelRequest = new GetPayChannelRequest(selnolixPayOrderBuilder);
        client.post("payChannel/f2f.do", payChannelRequest.getPostData(), new Callback<String, String>() {
            @Override
            public void onSuccess(String response) {
                Logger.debug("getChannelSuccess：" + response);
                try {
                    PaychannelStatus paychannelStatus = new Gson().fromJson(response, PaychannelStatus.class);
                    // A non-zero code is reported as ret_msg followed directly by ret_code with no
                    // separator, e.g. message "fail" and code "12" give "fail12".
                    if (!"0".equals(paychannelStatus.getRet().getRet_code())) {
                        callback.onError(paychannelStatus.getRet().getRet_msg() + "" + paychannelStatus.getRet().getRet_code());
                        return;
                    } else {
                        // An accepted envelope with no payload still counts as a failure, reported
                        // with an empty message.
                        if (TextUtils.isEmpty(paychannelStatus.getData())) {
                            callback.onError("");
                            return;
                        }
                        //解密数据
                        String decrypt = CryptoUtils.decrypt(paychannelStatus.getData());
                        Logger.error("", decrypt);
                        PayChannelSuccessJson payChannelSuccessJson = new Gson().fromJson(decrypt, PayChannelSuccessJson.class);
                        // Gson returns null for an empty JSON string, so that case lands here
                        // rather than in the catch.
                        if (payChannelSuccessJson == null) {
                            callback.onError("");
                        } else {
                            callback.onSuccess(payChannelSuccessJson);
                        }
                    }
                } catch (Throwable e) {
                    Logger.error("catch", "---" + e.toString());
                    e.printStackTrace();
                    callback.onError("");
                }
            }

            @Override
            public void onError(String error) {
                Logger.debug("getChannelError：" + error);
                // The transport error text is only logged; the caller receives an empty message.
                callback.onError("");
            }
        });
    }

    /**
     * Passes url, path and fileName straight to client.download and forwards the resulting File
     * unchanged; the picture and protocol variants differ only in log tags and in how onError is
     * forwarded.
     */
    public void downloadPicture(String url, String path, String fileName, final Callback<File, String> callback) {
        client.download(url, path, fileName, new Callback<File, String>() {
            @Override
            public void onSuccess(File file) {
                Logger.debug("getPictureSuccess：" + file.getAbsolutePath());
                callback.onSuccess(file);
            }

            @Override
            public void onError(String error) {
                if (error != null) {
                    Logger.debug("getPictureError：" + error);
                    callback.onError(error);
                }
            }
        });
    }

    public void downloadProtocol(String url, String path, String fileName, final Callback<File, String> callback) {
        client.download(url, path, fileName, new Callback<File, String>() {
            @Override
            public void onSuccess(File file) {
                Logger.debug("getProtocolSuccess：" + file.getAbsolutePath());
                callback.onSuccess(file);
            }

            @Override
            public void onError(String error) {
                Logger.debug("getProtocolError：" + error);
                callback.onError(error);
            }
        });
    }

    /**
     * Same flow as getPayChannel, but the encrypted payload sits one level down at data.encrypt,
     * and both the encrypted and the decrypted strings must be non-empty before the result is
     * parsed.
     */
    public void createOrder(SelnolixPayOrderBuilder selnolixPayOrderBuilder, String channelId, final Callback<OrderSuccessJson, String> callback) {

        CreateOrderRequest request = new CreateOrderRequest(selnolixPayOrderBuilder, channelId);
        // Runs before anything is sent, so an exception from it reaches the caller of createOrder
        // directly rather than through the callback.
        request.validate();

        DebugLog.log("request.getSignData()", request.getSignData());
        DebugLog.log("request.getPostData()", request.getPostData());

        client.post("v2/PreCreate/createOrder.do?", request.getPostData(), new Callback<String, String>() {
            @Override
            public void onSuccess(String response) {

                Logger.debug("onSuccess：" + response);
                try {
                    OrderAnsDataJson ansDataJson = new Gson().fromJson(response, OrderAnsDataJson.class);
                    if (!"0".equals(ansDataJson.getRet().getRet_code())) {
                        callback.onError(ansDataJson.getRet().getRet_msg() + "" + ansDataJson.getRet().getRet_code());
                        return;
                    } else {
                        // A response with no data object throws a NullPointerException here, which
                        // the catch below turns into onError("").
                        String encrypt = ansDataJson.getData().getEncrypt();
                        if (!TextUtils.isEmpty(encrypt)) {
                            //解密数据
                            String decrypt = CryptoUtils.decrypt(encrypt);
                            Logger.debug("createOrder onSuccess decrypt " + decrypt);
                            if (TextUtils.isEmpty(decrypt)) {
                                callback.onError("");
                            } else {
                                OrderSuccessJson orderSuccessJson = new Gson().fromJson(decrypt, OrderSuccessJson.class);
                                if (orderSuccessJson == null) {
                                    callback.onError("");
                                } else {
                                    callback.onSuccess(orderSuccessJson);
                                }
                            }

                        } else {
                            callback.onError("");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.error("createOrder error " + e.getMessage());
                    callback.onError("");
                }
            }

            @Override
            public void onError(String error) {

                Logger.debug("onError：" + error);
                callback.onError("");
            }
        });
    }

    /**
     * Releases the client obtained in the constructor.
     */
    public void cancel() {
        client.release();
    }
}
