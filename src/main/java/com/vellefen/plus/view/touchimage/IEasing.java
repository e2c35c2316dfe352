/*
 * Easing contract implemented by Cubic; each method takes elapsed time, a start value, a change
 * and a duration.
 */
package com.vellefen.plus.view.touchimage;

public interface IEasing {
    public double easeOut(double time, double start, double end, double duration);

    public double easeIn(double time, double start, double end, double duration);

    public double easeInOut(double time, double start, double end, double duration);
}
