package com.vellefen.plus.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One picture of a preview row with its label and name, and the small avatar shown on the label
 * (or none).
 */
public class Preview {

    private final ImageView imageView;
    private final TextView textView;
    private final String name;
    private final ImageView avatar;

    public Preview(ImageView imageView, TextView textView, String name, ImageView avatar) {
        this.imageView = imageView;
        this.textView = textView;
        this.name = name;
        this.avatar = avatar;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public String getName() {
        return name;
    }

    public ImageView getAvatar() {
        return avatar;
    }
}
