/*
 * Stand-in for com.picasso.RoundCornerTransformation, a rounding transformation kept outside the
 * app's packages (no library serves it): it is the app's own util.RoundCornerTransformation.
 */
package com.picasso;

public class RoundCornerTransformation extends com.vellefen.plus.util.RoundCornerTransformation {

    public RoundCornerTransformation(int radius) {
        super(radius);
    }
}
