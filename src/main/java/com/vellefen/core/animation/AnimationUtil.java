package com.vellefen.core.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small scale animations about a view's centre.
 */
public class AnimationUtil {

    /**
     * A short pop: the view grows by a fifth and settles back, as on a tap.
     */
    public static void bumpOutView(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(120);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new VellefenInterpolator("BackMiniEaseOut"));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view away to nothing along the named VellefenInterpolator curve; it stays
     * shrunk until the listener (which may hide it) or a new animation takes over.
     */
    public static void bumpInView(View view, Animation.AnimationListener listener, String interpolatorName) {
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new VellefenInterpolator(interpolatorName));
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
