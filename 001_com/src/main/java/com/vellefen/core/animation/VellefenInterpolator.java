package com.vellefen.core.animation;

import android.view.animation.Interpolator;

/**
 * A "back" easing curve named the way the animations name it: an overshoot ("Back" full, "HalfBack"
 * half, "BackMini" a little, anything else none, which leaves a cubic curve) followed by
 * "EaseIn", "EaseOut" or "EaseInOut", e.g. "BackMiniEaseOut".
 */
public class VellefenInterpolator implements Interpolator {

    private static final float BACK = 1.70158f;

    private final float mOvershoot;
    private final boolean mIn;
    private final boolean mOut;

    public VellefenInterpolator(String name) {
        String curve = name;
        if (name.endsWith("EaseInOut")) {
            curve = name.substring(0, name.length() - "EaseInOut".length());
            mIn = true;
            mOut = true;
        } else if (name.endsWith("EaseIn")) {
            curve = name.substring(0, name.length() - "EaseIn".length());
            mIn = true;
            mOut = false;
        } else {
            if (name.endsWith("EaseOut")) {
                curve = name.substring(0, name.length() - "EaseOut".length());
            }
            mIn = false;
            mOut = true;
        }
        if ("Back".equals(curve)) {
            mOvershoot = BACK;
        } else if ("HalfBack".equals(curve)) {
            mOvershoot = BACK / 2;
        } else if ("BackMini".equals(curve)) {
            mOvershoot = BACK / 4;
        } else {
            mOvershoot = 0;
        }
    }

    @Override
    public float getInterpolation(float t) {
        if (mIn && mOut) {
            float s = mOvershoot * 1.525f;
            t *= 2;
            if (t < 1) {
                return 0.5f * (t * t * ((s + 1) * t - s));
            }
            t -= 2;
            return 0.5f * (t * t * ((s + 1) * t + s) + 2);
        }
        float s = mOvershoot;
        if (mIn) {
            return t * t * ((s + 1) * t - s);
        }
        t -= 1;
        return t * t * ((s + 1) * t + s) + 1;
    }
}
