/*
 * Small float and integer helpers for the highlight animation.
 */
package com.selnolix.tvpay.commontrack;

class TrackMath {

    // float val [min, max]
    static float clamp(float val, float min, float max) {
        float cur;
        if (val < min) {
            cur = min;
        } else if(val > max) {
            cur = max;
        } else {
            cur = val;
        }

        return cur;
    }

    // int val [from, to]
    static int lerp(int from, int to, float delta) {
        // Truncates toward zero, e.g. lerp(0, 100, 0.75f) gives 75 and lerp(10, 0, 0.25f) gives 7.
        int val = (int)(from + (to - from) * delta);

        if (val <= to) {
            return val < to ? val : to;
        } else {
            return val > to ? val : to;
        }
    }

}
