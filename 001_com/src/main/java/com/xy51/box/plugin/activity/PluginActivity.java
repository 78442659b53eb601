/*
 * An Activity subclass that adds nothing to plain Activity.
 */
package com.xy51.box.plugin.activity;

import android.app.Activity;

public class PluginActivity extends Activity {
}
