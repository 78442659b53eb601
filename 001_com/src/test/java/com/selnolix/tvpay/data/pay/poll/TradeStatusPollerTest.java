package com.selnolix.tvpay.data.pay.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.data.bean.createorder.OrderSuccessJson;
import com.selnolix.tvpay.data.pay.PayApi;
import com.selnolix.tvpay.http.KKHttpClient;
import com.selnolix.tvpay.server.TestPayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeStatusPollerTest {
    private final TestPayServer server = new TestPayServer();
    private Activity activity;
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server.start();
        PayApi.baseUrl = server.getBaseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private OrderSuccessJson createOrder() throws Exception {
        final OrderSuccessJson[] order = new OrderSuccessJson[1];
        SelnolixPayOrderBuilder builder = new SelnolixPayOrderBuilder().setCpId("cp1").setAppId("app1").setGoodsId("gem60")
                .setGoodsName("60 宝石").setCpOrderId("cp-order-1").setPrice("6.0").setPayAmount(1)
                .setNotifyUrl("http://127.0.0.1/notify").setSign("SIGN");
        new PayApi(activity).createOrder(builder, "alipay", new KKHttpClient.Callback<OrderSuccessJson, String>() {
            public void onSuccess(OrderSuccessJson result) {
                order[0] = result;
            }

            public void onError(String error) {
            }
        });
        assertTrue(TestPayServer.waitFor(() -> order[0] != null));
        return order[0];
    }

    private void poll(OrderSuccessJson order) {
        TradeStatusPoller poller = new TradeStatusPoller(activity, order);
        poller.setCallback(new KKHttpClient.Callback<String, String>() {
            public void onSuccess(String status) {
                heard.append("success ").append(status);
            }

            public void onError(String error) {
                heard.append("error ").append(error);
            }
        });
        poller.start();
    }

    @Test
    public void unknownKeepsPollingUntilSuccess() throws Exception {
        poll(createOrder());
        assertTrue(TestPayServer.waitFor(() -> server.statusQueries.get() >= 2));
        assertEquals("", heard.toString());
        server.status = "SUCCESS";
        assertTrue(TestPayServer.waitFor(() -> heard.length() > 0));
        assertEquals("success SUCCESS", heard.toString());
    }

    @Test
    public void failedAndServerErrorsStopWithTheirCode() throws Exception {
        server.status = "FAILED";
        poll(createOrder());
        assertTrue(TestPayServer.waitFor(() -> heard.length() > 0));
        assertEquals("error 当前订单已关闭，支付失败，可以重新下单购买。:265003", heard.toString());

        heard.setLength(0);
        poll(new Gson().fromJson("{\"order_no\":\"no-such-order\",\"token\":\"t\"}", OrderSuccessJson.class));
        assertTrue(TestPayServer.waitFor(() -> heard.length() > 0));
        assertEquals("error 订单不存在:265004", heard.toString());
    }
}
