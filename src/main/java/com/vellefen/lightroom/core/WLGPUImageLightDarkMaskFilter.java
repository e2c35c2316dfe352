package com.vellefen.lightroom.core;

/**
 * Preset step of a folder with Classic.Light.png and Classic.Dark.png: the light texture over the
 * picture's light parts, the dark one over its dark parts.
 */
public class WLGPUImageLightDarkMaskFilter extends WLGPUImageThreeInputFilter {
}
