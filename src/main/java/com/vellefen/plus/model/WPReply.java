/*
 * Reply model holding an id and its content from JSON; decorateContent does nothing, so no display
 * text is built.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;
import com.vellefen.core.provider.Decorator;

public class WPReply extends BaseType implements Decorator {
    @SerializedName("id")
    public String id;
    @SerializedName("content")
    public String content;

    @Override
    public void decorateContent() {

    }
}
