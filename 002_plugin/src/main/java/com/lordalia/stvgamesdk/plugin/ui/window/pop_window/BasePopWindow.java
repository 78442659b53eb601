/*
 * Shows a popup whose settings and content a subclass supplies. On each call, show asks the
 * subclass for a PopWindowConfig and a content view, builds a PopupWindow from them and centres it
 * in the parent's window. The config decides size, background, animation, dismissal by the back
 * key and outside touches.
 */
package com.lordalia.stvgamesdk.plugin.ui.window.pop_window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹窗基类:子类给出配置与内容视图,由它以 PopupWindow 显示
 */
public abstract class BasePopWindow {

    private final Context context;

    public BasePopWindow(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract PopWindowConfig onCreatePopWindowConfig();

    public abstract View onCreateView(LayoutInflater inflater);

    /**
     * 在 parent 所在窗口居中显示
     */
    public void show(View parent) {
        // Both hooks are called again on every show, so each call builds a new PopupWindow, and
        // this class keeps no reference to it.
        PopWindowConfig config = onCreatePopWindowConfig();
        View contentView = onCreateView(LayoutInflater.from(context));
        PopupWindow popupWindow = new PopupWindow(contentView, config.getWidth(), config.getHeight());
        // A background is always set; the default colour 0 is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(config.getBkgColor()));
        if (config.isEnterAndExitWithAnimation()) {
            // The animation style is applied only when the flag is set; otherwise PopupWindow
            // keeps its default animation.
            popupWindow.setAnimationStyle(config.getAnimationStyle());
        }
        // 可获得焦点时返回键才会关闭弹窗
        popupWindow.setFocusable(config.isCancelByKeyBack());
        popupWindow.setOutsideTouchable(config.isOutsideTouchable());
        // Gravity.CENTER with zero offsets centres the popup in the window that holds parent.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
