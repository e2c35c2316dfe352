package com.vellefen.core.animation;

import android.view.animation.Interpolator;

/**
 * A "back" easing curve named the way the animations name it: an overshoot ("HalfBack" half the
 * usual one, "BackMini" a quarter) followed by "EaseOut" or "EaseInOut", e.g. "BackMiniEaseOut".
 */
public class VellefenInterpolator implements Interpolator {

    private static final float BACK = 1.70158f;

    private final float mOvershoot;
    private final boolean mInOut;

    public VellefenInterpolator(String name) {
        mInOut = name.endsWith("EaseInOut");
        mOvershoot = name.startsWith("HalfBack") ? BACK / 2 : BACK / 4;
    }

    @Override
    public float getInterpolation(float t) {
        if (mInOut) {
            float s = mOvershoot * 1.525f;
            t *= 2;
            if (t < 1) {
                return 0.5f * (t * t * ((s + 1) * t - s));
            }
            t -= 2;
            return 0.5f * (t * t * ((s + 1) * t + s) + 2);
        }
        float s = mOvershoot;
        t -= 1;
        return t * t * ((s + 1) * t + s) + 1;
    }
}
