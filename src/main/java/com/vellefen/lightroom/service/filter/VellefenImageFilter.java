/*
 * One step of the FilterProcesser chain; each implementation must advance the chain itself.
 */
package com.vellefen.lightroom.service.filter;

import android.content.Context;

import com.vellefen.lightroom.service.WLDocument;

public interface VellefenImageFilter {

    void doFilter(WLDocument wlDocument, Context context, FilterProcesser filterProcesser);

    String getBitmapPath(WLDocument wlDocument);
}
