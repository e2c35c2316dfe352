package com.vellefen.plus.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Turns a camera's flash on as a steady light (torch) and off again, where the camera has one.
 */
public class FlashlightManager {

    public static void turnLightOn(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void turnLightOff(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String mode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
