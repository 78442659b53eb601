package com.lordalia.pay.realize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.pay.virtual.IXYSDKListener;
import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.SDKParams;
import com.lordalia.pay.virtual.XYSDK;
import com.selnolix.tvpay.data.pay.PayApi;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.server.PayServerStandIn;
import com.selnolix.tvpay.server.TestPayServer;
import com.xy51.zygame.qyzl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The TV pay flow against the pay server stand-in: the game pays, the pay screen lists the channels and shows the
 * QR code, nobody pays, the user presses back and the game hears the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() throws Exception {
        PayServerStandIn server = new PayServerStandIn();
        server.start();
        PayApi.baseUrl = server.getBaseUrl();
        System.out.println("pay server stand-in at " + server.getBaseUrl());

        SDKParams params = new SDKParams();
        params.put("cp_id", "cp1");
        params.put("appid", "app1");
        params.put("key", "secret");
        params.put("paycallbackurl", "http://127.0.0.1/notify");
        XYSDK.getInstance().init(params, new IXYSDKListener() {
            @Override
            public void onPayResult(int code, String msg) {
                System.out.println("game heard onPayResult(" + code + ", " + msg + ")");
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayParams payParams = new PayParams();
        payParams.setProductId("gem60");
        payParams.setProductName("60 宝石");
        payParams.setOrderId("cp-order-1");
        payParams.setPrice("6");
        new KangJiaPay(game).pay(payParams);

        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("order sent to the pay screen: " + intent.getStringExtra("com.selnolix.tvpay.OrderInfo"));
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TestPayServer.waitFor(() -> pay.findViewById(R.id.img_qrcode).getVisibility() == View.VISIBLE);
        ViewGroup channels = pay.findViewById(R.id.layout_channel);
        for (int i = 0; i < channels.getChildCount(); i++) {
            System.out.println("channel: " + ((TextView) channels.getChildAt(i).findViewById(R.id.tv_channel_name)).getText());
        }
        System.out.println("QR code shown: " + (pay.findViewById(R.id.img_qrcode).getVisibility() == View.VISIBLE));
        boolean finished = TestPayServer.waitFor(pay::isFinishing);
        System.out.println("after 20 s of status polling the order is unpaid, pay screen still open: " + !finished);

        pay.onBackPressed();
        Intent result = shadowOf(pay).getResultIntent();
        System.out.println("pay screen result: ret_code=" + result.getStringExtra("ret_code") + " ret_msg=" + result.getStringExtra("ret_msg"));
        XYSDK.getInstance().onActivityResult(0, shadowOf(pay).getResultCode(), result);
        server.stop();
    }
}
