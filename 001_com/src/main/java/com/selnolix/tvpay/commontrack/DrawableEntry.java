/*
 * A Drawable paired with an optional padding Rect; the one-argument constructor leaves the padding
 * null, and no setters change either field afterwards.
 */
package com.selnolix.tvpay.commontrack;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class DrawableEntry {
    private Drawable drawable;
    private Rect padding;

    DrawableEntry(Drawable drawable) {
        this(drawable, null);
    }

    DrawableEntry(Drawable drawable, Rect padding) {
        this.drawable = drawable;
        this.padding = padding;
    }

    Drawable getDrawable() {
        return drawable;
    }

    Rect getPadding() {
        return padding;
    }
}
