/*
 * Drives the TV pay flow against a TestPayServer that is started before each test and stopped
 * after it. setUp gives XYSDK the pay params and a listener that appends "code msg" to payResults.
 * startPayScreen has KangJiaPay.pay launch PayActivity for an order, then builds that activity
 * from the captured intent. payResult passes the screen's result code and intent to
 * XYSDK.onActivityResult, which is how the listener gets called. PayExample reuses the static
 * helpers.
 */
package com.lordalia.pay.realize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalia.pay.virtual.IXYSDKListener;
import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.SDKParams;
import com.lordalia.pay.virtual.XYSDK;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.server.TestPayServer;
import com.xy51.zygame.qyzl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KangJiaPayTest {
    /**
     * Each test gets its own server; its status field sets the order status the server answers
     * with, and statusQueries counts how often the status has been asked for.
     */
    private final TestPayServer server = new TestPayServer();
    /**
     * Each result is appended as code, a space and the message with no separator, so two results
     * read as one string such as "10 支付成功11 支付失败".
     */
    private final StringBuilder payResults = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server.start();
        initGame(new IXYSDKListener() {
            @Override
            public void onPayResult(int code, String msg) {
                payResults.append(code).append(" ").append(msg);
            }
        });
    }

    /** The game hands XYSDK its pay params and its listener. */
    static void initGame(IXYSDKListener listener) {
        SDKParams params = new SDKParams();
        params.put("cp_id", "cp1");
        params.put("appid", "app1");
        params.put("key", "secret");
        params.put("paycallbackurl", "http://127.0.0.1/notify");
        // The params and the listener go to the XYSDK singleton, the same object that payResult
        // later routes results through.
        XYSDK.getInstance().init(params, listener);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** KangJiaPay.pay starts the pay screen for the game's order. */
    static PayActivity startPayScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayParams payParams = new PayParams();
        payParams.setProductId("gem60");
        payParams.setProductName("60 宝石");
        payParams.setOrderId("cp-order-1");
        payParams.setPrice("6");
        new KangJiaPay(game).pay(payParams);
        // Robolectric only records the launch, so the intent is read from the game activity's
        // shadow and the pay screen is built from it directly.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The pay screen shows the order, lists the channels and shows the first one's QR code. */
    private PayActivity openPayScreen() throws Exception {
        final PayActivity pay = startPayScreen();
        assertEquals("商品名称：60 宝石", ((TextView) pay.findViewById(R.id.tv_trade_name)).getText().toString());
        // The price string "6" is shown as "6.0元", so the screen formats it as a number rather
        // than printing the string.
        assertEquals("支付金额：6.0元", ((TextView) pay.findViewById(R.id.tv_trade_value)).getText().toString());
        // The QR code loads in the background, so its visibility is polled instead of checked
        // once.
        assertTrue(TestPayServer.waitFor(() -> pay.findViewById(R.id.img_qrcode).getVisibility() == View.VISIBLE));
        ViewGroup channels = pay.findViewById(R.id.layout_channel);
        assertEquals(3, channels.getChildCount());
        assertEquals("支付宝", ((TextView) channels.getChildAt(0).findViewById(R.id.tv_channel_name)).getText().toString());
        assertNotNull(((ImageView) pay.findViewById(R.id.img_qrcode)).getDrawable());
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.layout_loading_qrcode).getVisibility());
        return pay;
    }

    /** Hands the pay screen's result to the game's side, as the game's onActivityResult does. */
    static Intent payResult(PayActivity pay) {
        Intent data = shadowOf(pay).getResultIntent();
        // Request code 0 is passed; the result code and intent are whatever PayActivity set when
        // it finished.
        XYSDK.getInstance().onActivityResult(0, shadowOf(pay).getResultCode(), data);
        return data;
    }

    @Test
    public void backCancelsThePayAndTheGameHearsFailure() throws Exception {
        PayActivity pay = openPayScreen();
        // Waits for at least two status queries, so polling is under way before the test checks
        // that the screen is still open.
        assertTrue(TestPayServer.waitFor(() -> server.statusQueries.get() > 1));
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.tv_pay_agreement).performClick();
        assertTrue(TestPayServer.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        TextView agreement = ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_content);
        assertTrue(agreement.getText().toString().startsWith("支付协议"));
        // Back finishes the screen with ret_code "265015", and the listener then receives code 11.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals("265015", payResult(pay).getStringExtra("ret_code"));
        assertEquals("11 支付失败", payResults.toString());
    }

    /** Opens a pay screen and lets the stand-in answer the status until the screen finishes. */
    private Intent finishedWith(String status) throws Exception {
        // The status stays UNKNOWN while the screen opens, so openPayScreen's checks run on an
        // unsettled order; the status the test wants is then picked up by the next poll.
        server.status = "UNKNOWN";
        PayActivity pay = openPayScreen();
        server.status = status;
        assertTrue(TestPayServer.waitFor(pay::isFinishing));
        return payResult(pay);
    }

    @Test
    public void paidOrderGivesZeroAndAClosedOrderItsCode() throws Exception {
        // SUCCESS gives ret_code "0" and listener code 10, FAILED gives "265003" and code 11, and
        // both results are appended in that order.
        assertEquals("0", finishedWith("SUCCESS").getStringExtra("ret_code"));
        assertEquals("265003", finishedWith("FAILED").getStringExtra("ret_code"));
        assertEquals("10 支付成功11 支付失败", payResults.toString());
    }

    @Test
    public void serverErrorsShowTheFailureLayouts() throws Exception {
        final PayActivity pay = openPayScreen();
        // With the server stopped, clicking the second channel makes its QR request fail, which
        // shows the QR failure layout and hides the image.
        server.stop();
        ((ViewGroup) pay.findViewById(R.id.layout_channel)).getChildAt(1).performClick();
        assertTrue(TestPayServer.waitFor(() -> pay.findViewById(R.id.layout_get_qrcode_failure).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.img_qrcode).getVisibility());

        // A second screen opened while the server is down cannot load the channel list, so the
        // channel failure layout replaces the success layout.
        final PayActivity noServer = startPayScreen();
        assertTrue(TestPayServer.waitFor(() -> noServer.findViewById(R.id.right_layout_getchannel_failure).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, noServer.findViewById(R.id.right_layout_success_getchannel).getVisibility());
    }

    @Test
    public void highlightKeepsFollowingTheLayoutOfAViewItIsMovedToAgain() {
        PayActivity pay = startPayScreen();
        View agreement = pay.findViewById(R.id.tv_pay_agreement);
        // Moving the highlight to the same view twice must leave one layout-change listener on it,
        // so a repeated move does not stack listeners.
        pay.moveHighlight(agreement, false);
        pay.moveHighlight(agreement, true);
        assertEquals(1, shadowOf(agreement).getOnLayoutChangeListeners().size());
    }

    @Test
    public void doSignSignsTheSortedParamsWithTheKey() {
        Map<String, String> params = new HashMap<>();
        params.put("price", "6.0");
        params.put("cp_id", "cp1");
        params.put("app_id", "app1");
        // The expected digest comes from the params sorted by key and signed with key "K" in
        // UTF-8, so the HashMap's order does not affect it.
        assertEquals("081202EE509F95078DAD847BBFCDCE8B", KangJiaSDK.doSign(params, "K", "UTF-8"));
    }
}
