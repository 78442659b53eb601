// Stand-in for the optional control library's CGControlAdapter (the library can't be had): it
// keeps the player index and the current controller, and gives a plain on-screen control layout
// (a FrameLayout tagged with the current controller id) for getControlLayout / initGamePadView.
package com.alibaba.cloudgame.extend.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.protocol.CGControlProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;

public class CGControlAdapter implements CGControlProtocol {
    private final String mBizId;
    private int mPlayerIndex = -1;
    private int mControllerId = -1;
    private FrameLayout mControlLayout;

    public CGControlAdapter(String bizId) {
        mBizId = bizId;
    }

    @Override
    public void setPlayerIndex(int playerIndex) {
        mPlayerIndex = playerIndex;
    }

    @Override
    public void changeControl(int controllerId) {
        mControllerId = controllerId;
        if (mControlLayout != null) {
            mControlLayout.setTag(controllerId);
        }
    }

    @Override
    public void initGamePadView(Context context) {
        mControlLayout = new FrameLayout(context);
        // Transparent over the game picture; the tag says which controller the layout shows.
        mControlLayout.setBackgroundColor(Color.TRANSPARENT);
        mControlLayout.setTag(mControllerId);
    }

    @Override
    public View getControlLayout() {
        if (mControlLayout == null) {
            initGamePadView(ContextUtil.getContext());
        }
        return mControlLayout;
    }

    @Override
    public void onDestroy() {
        if (mControlLayout != null && mControlLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mControlLayout.getParent()).removeView(mControlLayout);
        }
        mControlLayout = null;
    }
}
