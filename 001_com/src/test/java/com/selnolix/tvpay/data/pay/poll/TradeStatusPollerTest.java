/*
 * Tests TradeStatusPoller against a local TestPayServer that is started before and stopped after
 * each test. Each poller asks about an order the server does not know, and its callback writes
 * every answer into a shared buffer. One test expects the server error to end polling with its
 * message and code. The other expects polling to go on after the screen has been paused and
 * stopped, once the main looper clock moves past the idle delay.
 */
package com.selnolix.tvpay.data.pay.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The status rules that the pay flow (KangJiaPayTest) does not reach: SUCCESS, FAILED and UNKNOWN are taken there.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeStatusPollerTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and an empty
     * buffer.
     */
    private final TestPayServer server = new TestPayServer();
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A poller of an order that the server does not know, whose answers are heard. */
    private TradeStatusPoller pollerOfUnknownOrder(Activity activity) {
        new PayApi(activity); // points the pay client at the server, as the pay screen does
        // Only order_no and token are given; "no-such-order" makes the server answer with an error
        // instead of a status.
        TradeStatusPoller poller = new TradeStatusPoller(activity,
                new Gson().fromJson("{\"order_no\":\"no-such-order\",\"token\":\"t\"}", OrderSuccessJson.class));
        poller.setCallback(new KKHttpClient.Callback<String, String>() {
            public void onSuccess(String status) {
                heard.append("success ").append(status);
            }

            public void onError(String error) {
                heard.append("error ").append(error);
            }
        });
        return poller;
    }

    @Test
    public void aServerErrorStopsWithItsMessageAndCode() throws Exception {
        pollerOfUnknownOrder(Robolectric.buildActivity(Activity.class).setup().get()).start();
        // waitFor runs the main looper 100 ms of clock per turn, up to 200 turns (20 s), so that
        // posted poll steps and callbacks run.
        assertTrue(TestPayServer.waitFor(() -> heard.length() > 0));
        // The error text joins the server message and its code with a colon: the message, then
        // 265004.
        assertEquals("error 订单不存在:265004", heard.toString());
    }

    @Test
    public void pollingHeldInTheBackgroundGoesOnAfterTheIdleDelay() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        pollerOfUnknownOrder(screen.get()).start();
        // Pausing and stopping put the activity in the background while a poll is pending.
        screen.pause().stop();
        // Moving the clock 100 s passes the background delay; the same error is expected after it,
        // which shows polling resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(TestPayServer.waitFor(() -> heard.length() > 0));
        assertEquals("error 订单不存在:265004", heard.toString());
    }
}
