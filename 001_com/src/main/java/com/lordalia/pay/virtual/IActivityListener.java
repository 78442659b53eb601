/*
 * Lifecycle and result callbacks of an activity; XYSDK relays onActivityResult to the one
 * implementation that is registered.
 */
package com.lordalia.pay.virtual;

import android.content.Intent;

public interface IActivityListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();

    void onBackPressed();
}
