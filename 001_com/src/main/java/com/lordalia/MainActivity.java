/*
 * Runs one cloud-game session for the life of this activity. onCreate reads the activity's own
 * meta-data, keeps the game id and the container, registers for SDK events and calls init.
 * onGameEvent answers one event code by preparing and starting the stream in the container and
 * selecting gamepad 0. The key and motion callbacks pass input to the controller manager, and
 * onDestroy unregisters and stops the session.
 */
package com.lordalia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.xy51.zygame.qyzl.R;

/**
 * Cloud-game start: inits the SDK with the appKey, appSecret and mixGameId of its manifest meta-data, and once
 * the SDK reports 103010 prepares the game for a TV and starts it in the container.
 */
public class MainActivity extends Activity implements CGPaaSListener {
    private FrameLayout mContainer;
    private String mMixGameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stream);
        mContainer = findViewById(R.id.container);
        Bundle metaData;
        try {
            // Reads the meta-data of this activity's manifest entry, not the application's; a
            // failed lookup ends onCreate with an IllegalStateException.
            metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mMixGameId = metaData.getString("mixGameId");
        // Registering before init lets onGameEvent receive the events that init leads to.
        ACGGamePaaSService.addListener(this);
        ACGGamePaaSService.getCoreManager().init(this, metaData.getString("appKey"), metaData.getString("appSecret"));
    }

    @Override
    public void onGameEvent(String handlerId, String type, String code, Object msg, String methodLevel) {
        if ("103010".equals(code)) {
            CGGamePrepareObj prepareObj = new CGGamePrepareObj();
            prepareObj.mixGameId = mMixGameId;
            prepareObj.deviceType = "tv";
            // prepare gets the game id and device type before start attaches the stream to the
            // container view kept in onCreate.
            ACGGamePaaSService.getCoreManager().prepare(prepareObj);
            ACGGamePaaSService.getCoreManager().start(this, mContainer);
            ACGGamePaaSService.getControllerManager().setDefaultGamepadIndex(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key goes to the controller manager first and then to the default handling, whose
        // result is returned, so normal key behaviour is kept.
        ACGGamePaaSService.getControllerManager().defaultKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ACGGamePaaSService.getControllerManager().defaultKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        ACGGamePaaSService.getControllerManager().defaultGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so this activity stops receiving events before the
        // session is stopped.
        ACGGamePaaSService.removeListener(this);
        ACGGamePaaSService.getCoreManager().stop();
        super.onDestroy();
    }
}
