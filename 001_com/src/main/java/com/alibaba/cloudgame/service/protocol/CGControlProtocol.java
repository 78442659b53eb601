package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.view.View;

/**
 * Per-bizId on-screen game controls, from the optional control library.
 */
public interface CGControlProtocol {
    void initGamePadView(Context context);

    View getControlLayout();

    void changeControl(int controllerId);

    void setPlayerIndex(int playerIndex);

    void onDestroy();
}
