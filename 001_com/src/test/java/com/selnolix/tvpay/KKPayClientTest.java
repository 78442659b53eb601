/*
 * Robolectric tests of KKPayClient. The pay method is checked against three guards: a zero amount,
 * no active network and an empty sign. When the order passes them, the test expects a pay screen
 * started for a result, with the order carried as JSON in an intent extra. KKPayResult is checked
 * to turn a request code and a "ret_code" extra into exactly one succeed, failure or cancel
 * callback, or into none.
 */
package com.selnolix.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KKPayClientTest {

    /**
     * Fills every order field, so each test differs only in the amount and, where it changes it,
     * the sign.
     */
    private static SelnolixPayOrderBuilder order(int payAmount) {
        return new SelnolixPayOrderBuilder().setCpId("cp1").setAppId("app1").setGoodsId("gem60").setGoodsName("60 宝石")
                .setCpOrderId("cp-order-1").setPrice("6.0").setPayAmount(payAmount).setNotifyUrl("http://127.0.0.1/notify")
                .setSign("SIGN");
    }

    @Test
    public void payStartsThePayScreenOnlyWithANetworkAndAPositiveAmount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KKPayClient client = new KKPayClient(activity);

        // An amount of 0 must be refused with a toast before anything is launched, so no activity
        // is queued.
        client.pay(activity, order(0));
        assertEquals("买0件商品？你逗我？", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved here so it can be restored after the offline case, ready
        // for the successful pay.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.pay(activity, order(1));
        assertEquals("网络异常，请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        client.pay(activity, order(1));
        // getNextStartedActivityForResult removes the intent it returns, so the null checks above
        // mean the two refused calls started nothing.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The order goes through a JSON round trip in the "com.selnolix.tvpay.OrderInfo" extra,
        // and its cp order id must survive it.
        assertEquals("cp-order-1", SelnolixPayOrderBuilder.fromJsonString(started.getStringExtra("com.selnolix.tvpay.OrderInfo")).getCpOrderId());
    }

    @Test(expected = IllegalArgumentException.class)
    public void payRefusesAnUnsignedOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty sign must throw IllegalArgumentException, not show a toast.
        new KKPayClient(activity).pay(activity, order(1).setSign(""));
    }

    @Test
    public void payResultMapsTheCodes() {
        final StringBuilder heard = new StringBuilder();
        // KKPayResult dispatches from its constructor, so building each Result is the whole test
        // action.
        class Result extends KKPayClient.KKPayResult {
            Result(int requestCode, String retCode) {
                // A null retCode gives a null Intent, which is the case of a pay screen closed
                // without data.
                super(requestCode, 0, retCode == null ? null : new Intent().putExtra("ret_code", retCode));
            }

            public void onPaySucceed(String code, String message) {
                heard.append("succeed ").append(code).append(";");
            }

            public void onPayFailure(String code, String message) {
                heard.append("failure ").append(code).append(";");
            }

            public void onPayCancel(String code, String message) {
                heard.append("cancel ").append(code).append(";");
            }
        }
        new Result(0, "0");
        new Result(0, "265015");
        new Result(0, "265003");
        new Result(0, null);
        new Result(1, "0");
        // The trace: "0" gives succeed 0, "265015" gives cancel, "265003" gives failure with its
        // code, and null data gives cancel with 265015. Request code 1 is heard by nothing, so
        // five results give four entries.
        assertEquals("succeed 0;cancel 265015;failure 265003;cancel 265015;", heard.toString());
    }
}
