/*
 * Source of a bitmap that a caller obtains by passing a Context.
 */
package com.privivel.view;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	Bitmap getBitmap(Context context);
}
