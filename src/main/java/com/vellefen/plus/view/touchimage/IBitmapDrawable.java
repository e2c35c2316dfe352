/*
 * Declares one accessor through which an object supplies a Bitmap.
 */
package com.vellefen.plus.view.touchimage;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	
	Bitmap getBitmap();

}
