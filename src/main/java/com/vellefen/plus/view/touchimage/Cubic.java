/*
 * Cubic easing: each method moves from start at time 0 to start + end at time duration, so end is
 * a change, not a target.
 */
package com.vellefen.plus.view.touchimage;

public class Cubic implements IEasing {

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return end * (time /= duration) * time * time + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // Time is counted in half-durations; at time = duration / 2 the second branch gives start
        // + end / 2.
        if ((time /= duration / 2) < 1)
            return end / 2 * time * time * time + start;
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
