/*
 * Mutable settings that BasePopWindow.show reads once per call to build a PopupWindow. A field
 * left unset keeps Java's default, 0 or false, so a subclass must set at least width and height to
 * get a visible popup.
 */
package com.lordalia.stvgamesdk.plugin.ui.window.pop_window;

/**
 * 弹窗的显示配置
 */
public class PopWindowConfig {

    /**
     * An ARGB colour for a ColorDrawable background; 0 is transparent.
     */
    private int bkgColor;
    /**
     * An animation style resource, used only when enterAndExitWithAnimation is true.
     */
    private int animationStyle;
    /**
     * Becomes the PopupWindow's focusable flag, which the back key needs in order to close it.
     */
    private boolean cancelByKeyBack;
    private boolean enterAndExitWithAnimation;
    /**
     * Passed straight to the PopupWindow constructor, so it is either pixels or a LayoutParams
     * constant; the same holds for height.
     */
    private int width;
    private int height;
    /**
     * Whether a touch outside the popup is delivered to it.
     */
    private boolean outsideTouchable;

    public int getBkgColor() {
        return bkgColor;
    }

    public void setBkgColor(int bkgColor) {
        this.bkgColor = bkgColor;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public boolean isCancelByKeyBack() {
        return cancelByKeyBack;
    }

    public void setCancelByKeyBack(boolean cancelByKeyBack) {
        this.cancelByKeyBack = cancelByKeyBack;
    }

    public boolean isEnterAndExitWithAnimation() {
        return enterAndExitWithAnimation;
    }

    public void setEnterAndExitWithAnimation(boolean enterAndExitWithAnimation) {
        this.enterAndExitWithAnimation = enterAndExitWithAnimation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
    }
}
