/*
 * Runs the pay flow once and prints each stage instead of asserting. It starts a PayServerStandIn,
 * gives XYSDK a listener that prints, and opens the pay screen through
 * KangJiaPayTest.startPayScreen. Once the QR code shows, it prints the channel names, waits to see
 * whether the screen finishes by itself, then presses back and hands the result to XYSDK. The
 * printed text expects the wait to give up with the order still unpaid, so back is what closes the
 * screen.
 */
package com.lordalia.pay.realize;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.pay.virtual.IXYSDKListener;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.server.PayServerStandIn;
import com.selnolix.tvpay.server.TestPayServer;
import com.xy51.zygame.qyzl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        System.out.println("pay server stand-in at " + server.getBaseUrl());

        KangJiaPayTest.initGame(new IXYSDKListener() {
            @Override
            public void onPayResult(int code, String msg) {
                System.out.println("game heard onPayResult(" + code + ", " + msg + ")");
            }
        });
        final PayActivity pay = KangJiaPayTest.startPayScreen();
        // The order reaches PayActivity as a string extra under the key
        // "com.selnolix.tvpay.OrderInfo".
        System.out.println("order sent to the pay screen: " + pay.getIntent().getStringExtra("com.selnolix.tvpay.OrderInfo"));
        // The result is ignored here: the channel list is printed whether or not the QR code
        // appeared in time.
        TestPayServer.waitFor(() -> pay.findViewById(R.id.img_qrcode).getVisibility() == View.VISIBLE);
        ViewGroup channels = pay.findViewById(R.id.layout_channel);
        for (int i = 0; i < channels.getChildCount(); i++) {
            System.out.println("channel: " + ((TextView) channels.getChildAt(i).findViewById(R.id.tv_channel_name)).getText());
        }
        System.out.println("QR code shown: " + (pay.findViewById(R.id.img_qrcode).getVisibility() == View.VISIBLE));
        // waitFor returns whether the condition held before it gave up, so false means the pay
        // screen is still open.
        boolean finished = TestPayServer.waitFor(pay::isFinishing);
        System.out.println("after 20 s of status polling the order is unpaid, pay screen still open: " + !finished);

        pay.onBackPressed();
        // payResult also calls XYSDK.onActivityResult, so the listener's line is printed before
        // the ret_code line.
        Intent result = KangJiaPayTest.payResult(pay);
        System.out.println("pay screen result: ret_code=" + result.getStringExtra("ret_code") + " ret_msg=" + result.getStringExtra("ret_msg"));
        server.stop();
    }
}
