package com.vellefen.plus.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One picture of a preview row with its label, and the name and avatar it stands for.
 */
public class Preview {

    private final ImageView imageView;
    private final TextView textView;
    private final String name;
    private final String avatar;

    public Preview(ImageView imageView, TextView textView, String name, String avatar) {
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

    public String getAvatar() {
        return avatar;
    }
}
