package com.vellefen.lightroom.core;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Preset step of a folder with Classic.Channel.png: maps each colour channel through that texture.
 */
public class WLGPUImageClassicLookupFilter extends GPUImageTwoInputFilter {
}
