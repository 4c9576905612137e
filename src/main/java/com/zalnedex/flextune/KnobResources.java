/*
 * Holds static knob drawing resources in fields shared by the whole process, filled in by
 * loadResources.
 */
package com.zalnedex.flextune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

class KnobResources {
	private static Paint paint = new Paint();

	private static Bitmap knobBitmap = null;
	private static Rect bitmapBounds = null;
	private static Rect defaultRect = null;

	// ---------------------------------------------------------------------------------------------------------------------------
	public static void loadResources (Context context) {
		knobBitmap = BitmapFactory.decodeResource (context.getResources(), R.drawable.kickerk);
		// Recomputed from the decoded image on every call, while defaultRect is created only on
		// the first call and then kept.
		bitmapBounds = new Rect (0, 0, knobBitmap.getWidth() - 1, knobBitmap.getHeight() - 1);

		if (defaultRect == null) {
			defaultRect = new Rect (0, 0, 25, 25);
		}
	}

}
