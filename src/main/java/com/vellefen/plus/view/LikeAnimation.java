/*
 * Plays one scale-and-fade set on the given view and hides the view when the set ends.
 */
package com.vellefen.plus.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The heart over a photo when it is liked: it pops up, grows a little and fades away.
 */
public class LikeAnimation {

    public void startAnimation(final View view) {
        AnimationSet set = new AnimationSet(true);
        // Scales from 30% to 120% about the view's centre over the first 300 ms.
        ScaleAnimation grow = new ScaleAnimation(0.3f, 1.2f, 0.3f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(300);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        // The fade waits 600 ms, so the heart stays fully visible for a while after growing. The
        // whole set ends at 900 ms.
        fade.setStartOffset(600);
        fade.setDuration(300);
        set.addAnimation(grow);
        set.addAnimation(fade);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The set does not keep its last frame, so without this the view would show again
                // at full opacity when the animation ends.
                view.setVisibility(View.INVISIBLE);
            }
        });
        // Made visible first, so a view hidden by an earlier run shows again.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }
}
