/*
 * Stand-in for the wheel picker library of package "widget" (not served): told when a wheel's
 * current item changes.
 */
package widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
