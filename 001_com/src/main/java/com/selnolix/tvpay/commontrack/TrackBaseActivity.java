/*
 * Base activity for a full-screen, title-less window in which a drawn highlight follows the
 * focused view. Configuration goes through an optional GlobalTrackBuilder and a TrackBuilder whose
 * build() stores itself in the activity. Each setContentView then hooks global focus and scroll
 * listeners onto the content view's tree observer. Focus changes call moveHighlight, which creates
 * the TrackHighlightView overlay on first use and moves it to the new view, and scrolls call
 * refreshHighlight. If only the global builder was built, setContentView builds a TrackBuilder
 * from it; if neither was built, no listeners are attached.
 */
package com.selnolix.tvpay.commontrack;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.xy51.box.plugin.activity.PluginActivity;

public class TrackBaseActivity extends PluginActivity {

    private TrackHighlightView highlightView;
    private TrackBuilder trackBuilder = null;
    private Object lock = new Object();
    private boolean animationEnabled = true;
    /**
     * Treated as milliseconds, since TrackHighlightView divides elapsed wall-clock milliseconds by
     * it to get animation progress.
     */
    private static double ANIMATION_DURATION = 250;
    private GlobalTrackBuilder globalBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this stays ahead of any
        // setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        attachListeners();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        attachListeners();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        attachListeners();
    }

    /**
     * Runs after every setContentView variant, so each extra setContentView call adds another pair
     * of listeners.
     */
    private void attachListeners() {
        // Build the global config if developer forget to build TrackBuilder
        if (trackBuilder == null && globalBuilder != null) {
            // Builds a TrackBuilder from the global settings alone; build() throws if those lack a
            // positive tag key, a tag or a drawable.
            this.getTrackBuilder().applyGlobal(globalBuilder).build();
        }

        if (trackBuilder != null) {
            // Around focus changed
            ViewGroup content = findViewById(android.R.id.content);
            ViewTreeObserver observer = content.getViewTreeObserver();

            observer.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    moveHighlight(newFocus, false);
                }
            });

            // When scrolling the screen
            observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    refreshHighlight();
                }

            });
        }
    }

    /**
     * Focus changes pass instant false; instant true makes the highlight jump without animating.
     * checkBuilt throws before the null check, so even a null view fails when nothing was built.
     */
    public void moveHighlight(View newFocus, boolean instant) {
        checkBuilt();

        if (newFocus != null && trackBuilder != null) {

            // Double-checked creation: the overlay is made once, starting at the focused view's
            // window rectangle so the first frame is drawn at the target rather than from an empty
            // rect.
            if (highlightView == null) {
                synchronized (lock) {
                    if (highlightView == null) {
                        int[] windowLocation = new int[2];
                        newFocus.getLocationInWindow(windowLocation);

                        Rect startRect = new Rect();
                        startRect.left = windowLocation[0];
                        startRect.top = windowLocation[1];
                        startRect.right = startRect.left + newFocus.getWidth();
                        startRect.bottom = startRect.top + newFocus.getHeight();

                        highlightView = new TrackHighlightView(this, trackBuilder, startRect);
                        ViewGroup content = findViewById(android.R.id.content);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        content.addView(highlightView, params);

                        // Applies an earlier setAnimationEnabled(false) that arrived before the
                        // overlay existed.
                        highlightView.setHighlightHidden(! animationEnabled);
                    }
                }
            }

            highlightView.moveTo(newFocus, instant);
        }
    }

    private void checkBuilt() {
        if (trackBuilder == null) {
            throw new RuntimeException("Must call getTrackBuilder() and " +
                    "build() before setContentView()!");
        }
    }

    public void refreshHighlight() {
        checkBuilt();

        if (highlightView != null) {
            highlightView.refresh();
        }
    }

    /**
     * The value is stored as well as applied because the overlay may not exist yet; moveHighlight
     * reads the stored value when it creates it.
     */
    public void setAnimationEnabled(boolean enabled) {
        checkBuilt();

        animationEnabled = enabled;

        if (highlightView != null) {
            // Enable animation == Show default highlight
            // Disable animation == Hide default highlight
            highlightView.setHighlightHidden(! enabled);
        }
    }

    /**
     * Returns a fresh builder on each call; only one of them can be built, since a second build()
     * throws.
     */
    public GlobalTrackBuilder getGlobalBuilder() {
        return new GlobalTrackBuilder();
    }

    public TrackBuilder getTrackBuilder() {
        return new TrackBuilder();
    }


    /**
     * Collects highlight settings; build() fills gaps from the global builder, validates the
     * result and makes this instance the activity's trackBuilder.
     */
    public class TrackBuilder {

        // View tag key holding the highlight name of a view
        int tagKey = Integer.MIN_VALUE;
        // View tag key holding the horizontal scale of a view
        int scaleXTagKey = Integer.MIN_VALUE;
        // View tag key holding the vertical scale of a view
        int scaleYTagKey = Integer.MIN_VALUE;

        // Default highlight's tag name
        String tag = null;
        // Default highlight's drawable
        Drawable drawable = null;

        int level = 0;
        /**
         * Only animated has a setter here; build() rejects a duration at or below zero or a
         * negative extraPadding.
         */
        double duration = ANIMATION_DURATION;
        boolean animated = true;
        int extraPadding = 0;

        /**
         * Holds the drawables added through addDrawable plus, after build(), the default tag's
         * drawable without padding.
         */
        DrawableCache drawableCache = new DrawableCache();

        private TrackBuilder() {
        }

        /**
         * Overwrites this builder's keys, tag and drawable with the global ones, nulls and
         * MIN_VALUE markers included.
         */
        private TrackBuilder applyGlobal(GlobalTrackBuilder global) {
            if (global != null) {
                setTagKey(global.tagKey);
                setScaleXTagKey(global.scaleXTagKey);
                setScaleYTagKey(global.scaleYTagKey);
                setTagDrawable(global.tag, global.drawable);
            }

            return this;
        }

        public TrackBuilder setTagKey(int tagKey) {
            this.tagKey = tagKey;
            return this;
        }

        public TrackBuilder setScaleXTagKey(int scaleXTagKey) {
            this.scaleXTagKey = scaleXTagKey;
            return this;
        }

        public TrackBuilder setScaleYTagKey(int scaleYTagKey) {
            this.scaleYTagKey = scaleYTagKey;
            return this;
        }

        public TrackBuilder setTagDrawable(String tag, Drawable drawable) {
            this.tag = tag;
            this.drawable = drawable;
            return this;
        }

        public TrackBuilder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * Add the highlight named [tag] not only the default.
         */
        public TrackBuilder addDrawable(String tag, Drawable drawable, Rect padding) {
            drawableCache.put(tag, drawable, padding);
            return this;
        }

        // Used internal
        private void mergeGlobal(TrackBuilder tracker, GlobalTrackBuilder global) {
            if (global != null && tracker != null) {
                if (tracker.tagKey <= 0) {
                    tracker.tagKey = global.tagKey;
                }
                if (tracker.tag == null) {
                    tracker.tag = global.tag;
                }
                if (tracker.drawable == null) {
                    tracker.drawable = global.drawable;
                }
                if (tracker.scaleXTagKey <= 0) {
                    tracker.scaleXTagKey = global.scaleXTagKey;
                }
                if (tracker.scaleYTagKey <= 0) {
                    tracker.scaleYTagKey = global.scaleYTagKey;
                }
            }
        }

        //  Must be last step to call
        public void build() {
            // trackBuilder belongs to the activity, so a second build() from any builder instance
            // throws.
            if (trackBuilder != null) {
                throw new RuntimeException("Already Build! Don't build again!");
            }

            mergeGlobal(this, globalBuilder);

            // For example, a builder given only setTagDrawable fails here unless a built global
            // builder supplied a positive tag key.
            if (tagKey <= 0 || tag == null ||
                    drawable == null || duration <= 0 || extraPadding < 0) {
                throw new RuntimeException("Some Illegal Argument!");
            }

            // Registers the default tag so TrackHighlightView can fall back to it for views with
            // no tag or an unknown one.
            drawableCache.put(tag, drawable);

            // Publishing this builder is what lets checkBuilt pass and setContentView attach the
            // listeners.
            trackBuilder = this;
        }
    }


    // 一般easy 传入tag, drawable即可
    public class GlobalTrackBuilder {

        int tagKey = Integer.MIN_VALUE;
        int scaleXTagKey = Integer.MIN_VALUE;
        int scaleYTagKey = Integer.MIN_VALUE;
        String tag = null;
        Drawable drawable = null;

        private GlobalTrackBuilder() {
        }

        public GlobalTrackBuilder setTagKey(int tagKey) {
            this.tagKey = tagKey;
            return this;
        }

        public GlobalTrackBuilder setTagDrawable(String tag, Drawable drawable) {
            this.tag = tag;
            this.drawable = drawable;
            return this;
        }

        /**
         * Must run before the TrackBuilder's build() and before setContentView for its values to
         * be merged in.
         */
        public void build() {
            if (globalBuilder != null) {
                throw new RuntimeException("The GlobalBuilder must be build only once!");
            }

            globalBuilder = this;
        }
    }
}
