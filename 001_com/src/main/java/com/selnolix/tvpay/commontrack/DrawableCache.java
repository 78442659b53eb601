/*
 * Maps tag strings to drawable entries, each holding a drawable and optionally padding, so a
 * highlight can be looked up by the tag name stored on a view. Writes reject an empty tag or a
 * null drawable, while reads return null for an empty or unknown tag instead of throwing.
 */
package com.selnolix.tvpay.commontrack;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag Drawable Cache
 */
class DrawableCache {

    /**
     * Keyed by tag; a later put with the same tag replaces the earlier entry.
     */
    private Map<String, DrawableEntry> drawables;

    public DrawableCache() {
        drawables = new HashMap<String, DrawableEntry>();
    }
    public Drawable getDrawable(String tag) {
        Drawable d = null;
        if (! TextUtils.isEmpty(tag)) {
            try {
                // For an unknown tag, get returns null and the dereference throws; the catch
                // swallows that, so d stays null.
                d = drawables.get(tag).getDrawable();
            } catch (Throwable e) {
            }
        }
        return d;
    }

    public Rect getPadding(String tag) {
        Rect r = null;
        if (! TextUtils.isEmpty(tag)) {
            try {
                r = drawables.get(tag).getPadding();
            } catch(Throwable e) {
            }
        }
        return r;
    }

    public void put(String tag, Drawable drawable) {
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalArgumentException("The drawble can't be empty!");
        }
        if (drawable == null) {
            throw new IllegalArgumentException("The drawble can't be null!");
        }
        drawables.put(tag, new DrawableEntry(drawable));
    }

    public void put(String tag, Drawable drawable, Rect padding) {
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalArgumentException("The drawble can't be empty!");
        }
        if (drawable == null) {
            throw new IllegalArgumentException("The drawble can't be null!");
        }
        drawables.put(tag, new DrawableEntry(drawable, padding));
    }
}
