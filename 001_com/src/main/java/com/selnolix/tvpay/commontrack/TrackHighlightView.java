/*
 * Draws one drawable around the focused view as a full-window overlay and slides it there from its
 * last position. Two HighlightState objects alternate: moveTo fills the spare one for the new
 * target, starts it from the rectangle currently drawn, then swaps it in as currentState. Each
 * onDraw recomputes the target rectangle from the view's window position, size, scale and padding,
 * interpolates toward it over builder.duration milliseconds on a decelerating curve, and keeps
 * requesting frames until the rectangle stops changing.
 */
package com.selnolix.tvpay.commontrack;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

class TrackHighlightView extends View {

    private long now;
    private double lastTime;
    private HighlightState tempState;
    private HighlightState nextState;
    private HighlightState currentState;
    private TimeInterpolator interpolator;
    private int frameCount = 0;
    private double elapsed;
    private float progress;
    private TrackBaseActivity.TrackBuilder builder = null;
    /**
     * Set from the first onDraw until the rect has stayed still for the settle frames; refresh is
     * ignored while it is set.
     */
    private boolean animating = false;

    private OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view,
                                   int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Refreshes only when the current target's bounds really change, so relayouts that
            // leave it in place don't restart the timing.
            if (view == currentState.target && (left != oldLeft || top != oldTop
                    || right != oldRight || bottom != oldBottom)) {
                TrackHighlightView.this.refresh();
                return;
            }

        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        animating = true;

        // A changed rect asks for the next frame at once; otherwise up to four more frames, 16 ms
        // apart, catch late layout changes before animating is cleared.
        if (updateTargetRect()) {
            invalidate();
        } else {
            if (frameCount < 4) {
                frameCount++;
                postInvalidateDelayed(16);
            } else {
                animating = false;
            }
        }

        currentState.drawable.setBounds(currentState.startRect);
        currentState.drawable.draw(canvas);

    }

    /**
     * @return is the current rect updated?
     */
    private boolean updateTargetRect() {
        boolean updated = false;
        if (currentState.target != null) {
            // elapsed grows by the wall-clock gap since the last frame, so a slow frame moves the
            // animation further instead of stalling it.
            now = System.currentTimeMillis();
            elapsed += now - lastTime;
            lastTime = now;

            currentState.target.getLocationInWindow(currentState.windowLocation);
            currentState.targetRect.left = currentState.windowLocation[0];
            currentState.targetRect.top = currentState.windowLocation[1];

            // right and bottom first hold the highlight's width and height: the view's size times
            // its own scaleX/scaleY when both tag scales are 1, otherwise times the tag scales,
            // plus the padding offset.
            if (currentState.scale[0] == 1.0f && currentState.scale[1] == 1.0f) {

                currentState.targetRect.right = (int)(currentState.target.getWidth()
                        * currentState.target.getScaleX() + currentState.offset[0]);
                currentState.targetRect.bottom = (int)(currentState.target.getHeight()
                        * currentState.target.getScaleY() + currentState.offset[1]);

            } else {
                currentState.targetRect.right = (int)(currentState.target.getWidth() *
                        currentState.scale[0] + currentState.offset[0]);
                currentState.targetRect.bottom = (int)(currentState.target.getHeight() *
                        currentState.scale[1] + currentState.offset[1]);
            }

            // Shifts left and top by half the extra size to center the highlight. Example: a view
            // at (100,50), 200x100, scale 1, offset 20 gives width 220 and left 90, height 120 and
            // top 40, so right 310 and bottom 160.
            currentState.targetRect.left -= (currentState.targetRect.right -
                    (currentState.target.getWidth() * currentState.target.getScaleX())) / 2.0f;
            currentState.targetRect.top -= (currentState.targetRect.bottom -
                    (currentState.target.getHeight() * currentState.target.getScaleY())) / 2.0f;

            currentState.targetRect.right = currentState.targetRect.left + currentState.targetRect.right;
            currentState.targetRect.bottom = currentState.targetRect.top + currentState.targetRect.bottom;

            if (! currentState.startRect.equals(currentState.targetRect)) {
                frameCount = 0;
                if (builder.animated && ! currentState.instant) {
                    // Example: 125 ms into a 250 ms move gives 0.5, which the default
                    // DecelerateInterpolator maps to 1-(1-0.5)^2 = 0.75, so each edge sits three
                    // quarters of the way from fromRect.
                    progress = interpolator.getInterpolation(TrackMath.clamp((float)(elapsed / builder.duration), 0, 1));
                    currentState.startRect.left = TrackMath.lerp(currentState.fromRect.left,
                            currentState.targetRect.left, progress);
                    currentState.startRect.right = TrackMath.lerp(currentState.fromRect.right,
                            currentState.targetRect.right, progress);
                    currentState.startRect.top = TrackMath.lerp(currentState.fromRect.top,
                            currentState.targetRect.top, progress);
                    currentState.startRect.bottom = TrackMath.lerp(currentState.fromRect.bottom,
                            currentState.targetRect.bottom, progress);

                } else {
                    currentState.startRect.set(currentState.targetRect);
                }

                updated = true;
            }
        }

        return updated;
    }

    public TrackHighlightView(Context context, TrackBaseActivity.TrackBuilder builder, Rect startRect) {
        super(context);

        this.builder = builder;

        interpolator = new DecelerateInterpolator();

        currentState = new HighlightState();
        // Initial start rect
        currentState.startRect.set(startRect);

        nextState = new HighlightState();
    }

    public void moveTo(View target, boolean instant) {
        // Current view is NULL?
        if (target == null) {
            return;
        }

        // Stop listening to the previous target's layout; the same target keeps its listener
        if (currentState.target != null && currentState.target != target) {
            currentState.target.removeOnLayoutChangeListener(layoutListener);
        }

        // A new target rebuilds the spare state; refocusing the same view matters only when
        // instant is requested.
        if (currentState.target != target) {
            nextState.reset();

            nextState.target = target;
            nextState.target.addOnLayoutChangeListener(layoutListener);
            nextState.instant = instant;

            // The new state begins where the highlight is drawn now, so the move continues from
            // there.
            nextState.startRect.set(currentState.startRect);

            try {
                // The view's own tag under tagKey picks a named highlight; a non-String tag is
                // logged and ignored.
                nextState.tag = (String)nextState.target.getTag(builder.tagKey);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(nextState.tag)) {
                nextState.tag = builder.tag;
            }

            if (nextState.tag.equals(currentState.tag)) {
                nextState.drawable = currentState.drawable;
                nextState.padding = currentState.padding;
                nextState.offset[0] = currentState.offset[0];
                nextState.offset[1] = currentState.offset[1];
            } else {
                nextState.drawable = builder.drawableCache.getDrawable(nextState.tag);

                if (nextState.drawable == null) {
                    // An unknown tag falls back to the default tag's drawable and padding
                    // registered by build().
                    nextState.drawable = builder.drawableCache.getDrawable(builder.tag);
                    nextState.padding = builder.drawableCache.getPadding(builder.tag);
                } else {
                    nextState.padding = builder.drawableCache.getPadding(nextState.tag);
                }

                // Offset is the total horizontal and vertical padding, e.g. 10 on each side gives
                // 20 and 20, and extraPadding then adds twice its value to each.
                if (nextState.padding != null) {
                    nextState.offset[0] = nextState.padding.left + nextState.padding.right;
                    nextState.offset[1] = nextState.padding.top + nextState.padding.bottom;
                }

                nextState.offset[0] += builder.extraPadding * 2;
                nextState.offset[1] += builder.extraPadding * 2;
            }

            // Scale tags must hold a Float; a missing or wrongly typed tag leaves the scale at 1.
            if (builder.scaleXTagKey != Integer.MIN_VALUE) {
                try {
                    nextState.scale[0] = (Float)nextState.target.getTag(builder.scaleXTagKey);
                } catch (Throwable t) {
                    nextState.scale[0] = 1;
                }
            }

            if (builder.scaleYTagKey != Integer.MIN_VALUE) {
                try {
                    nextState.scale[1] = (Float)nextState.target.getTag(builder.scaleYTagKey);
                } catch (Throwable t) {
                    nextState.scale[1] = 1;
                }
            }

            // Called before the swap, so fromRect comes from the rect still on screen and the
            // timer restarts.
            resetState(nextState);

            // The old current state becomes the spare for the next move, so no state objects are
            // allocated per focus change.
            tempState = nextState;
            nextState = currentState;
            currentState = tempState;

            // Animation at onDraw()
            postInvalidate();

        } else {
            if (instant) {
                currentState.instant = true;
                postInvalidate();
            }
        }
    }

    /**
     * Restarts the move from the drawn rect toward a recomputed target; skipped while frames are
     * still running, since onDraw already tracks the target each frame.
     */
    public void refresh() {
        if (! animating) {
            resetState(currentState);
            postInvalidate();
        }
    }

    /**
     * While currentState exists, the given state starts from what is drawn now; timing and the
     * settle counter start over.
     */
    private void resetState(HighlightState state) {
        if (currentState != null) {
            state.fromRect.set(currentState.startRect);
        } else {
            state.fromRect.setEmpty();
        }

        lastTime = System.currentTimeMillis();
        elapsed = 0;
        frameCount = 0;
    }

    public void setHighlightHidden(boolean hidden) {
        if (hidden) {
            setVisibility(GONE);
            animating = false;

        } else {
            // Snaps to the target when shown; instant stays set on this state until moveTo swaps
            // in a new one.
            currentState.instant = true;
            updateTargetRect();
            setVisibility(VISIBLE);
        }
    }

    /**
     * Per-target snapshot: the view, its drawable and padding offset, and the rectangles for where
     * the highlight is drawn (startRect), where the current move began (fromRect) and where it is
     * heading (targetRect).
     */
    class HighlightState {

        View target;
        boolean instant;
        String tag;
        Drawable drawable;
        Rect padding;
        int index;
        float[] scale;
        int[] offset;
        Rect startRect;
        Rect fromRect;
        Rect targetRect;
        int[] windowLocation;

        public HighlightState() {
            scale = new float[2];
            offset = new int[2];
            startRect = new Rect();
            fromRect = new Rect();
            targetRect = new Rect();
            windowLocation = new int[2];
        }

        void reset() {
            target = null;
            instant = false;
            tag = null;
            drawable = null;
            padding = null;
            scale[0] = 1;
            scale[1] = 1;
            index = 0;
            offset[0] = 0;
            offset[1] = 0;
            windowLocation[0] = 0;
            windowLocation[1] = 0;

            startRect.setEmpty();
            fromRect.setEmpty();
            targetRect.setEmpty();
        }
    }
}
