package com.vellefen.lightroom.core.util;

/**
 * Takes the tilt-shift settings in one call: type (0 none, 1 round, 2 along a line), the clear
 * centre, the clear and the full-blur distances, the line's angle and the picture's width/height.
 */
public interface TiltShiftListener {

    void onChange(int type, float centerX, float centerY, float farthestClearAreaDistance,
                  float nearestFullBlurAreaDistance, float tiltShiftRotationAngle, float widthHeightRatio);
}
