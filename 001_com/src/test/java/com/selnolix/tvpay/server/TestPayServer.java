package com.selnolix.tvpay.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test-only pay server: answers the status the test sets (paid only here) and counts status queries.
 */
public class TestPayServer extends PayServerStandIn {
    public volatile String status = "UNKNOWN";
    public final AtomicInteger statusQueries = new AtomicInteger();

    @Override
    protected String tradeStatus(String orderNo) {
        statusQueries.incrementAndGet();
        return status;
    }

    /**
     * Runs the main looper, moving the clock 100 ms a turn, until the condition holds (at most 20 s of clock).
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int turn = 0; turn < 200; turn++) {
            if (condition.call()) return true;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.call();
    }
}
