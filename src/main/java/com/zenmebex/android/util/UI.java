/*
 * Static helpers for view code: replacing a packed color's alpha while keeping its red, green and
 * blue channels, and converting density-independent pixels to whole screen pixels.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class UI {

	/**
	 * The color with its alpha replaced, e.g. setColorAlpha(0xFFFFFFFF, 70) gives 0x46FFFFFF.
	 */
	public static int setColorAlpha(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int dpToPx(Context context, int dp) {
		// Rounded to the nearest pixel; for example, 10 dp at density 1.5 gives 15 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

}
