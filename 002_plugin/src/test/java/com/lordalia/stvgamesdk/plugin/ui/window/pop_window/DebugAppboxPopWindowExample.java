package com.lordalia.stvgamesdk.plugin.ui.window.pop_window;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opens the debug window over a host activity and prints what it shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class DebugAppboxPopWindowExample {

    @Test
    public void open() {
        Activity host = Robolectric.setupActivity(Activity.class);
        System.out.println(DebugAppboxPopWindowTest.text(DebugAppboxPopWindowTest.open(host)));
    }
}
