package com.dorvavo.magclonerreader.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What the device's screen can show: the image quality to use, and whether it is a tablet.
 */
public class ImageQuality {

	public enum ImageQualityLevel {NONE, STANDARD, HIGHRES}

	private final Context context;

	public ImageQuality(Context context) {
		this.context = context;
	}

	/**
	 * HIGHRES from a longest side of 2008 pixels, the high resolution page height; NONE below 480.
	 */
	public ImageQualityLevel getQualityLevel() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Orientation does not matter. 1080 by 1920 gives STANDARD, 1600 by 2560 gives HIGHRES,
		// and 240 by 320 gives NONE.
		int longest = Math.max(metrics.widthPixels, metrics.heightPixels);
		if (longest >= 2008) {
			return ImageQualityLevel.HIGHRES;
		}
		return longest >= 480 ? ImageQualityLevel.STANDARD : ImageQualityLevel.NONE;
	}

	public boolean isTablet() {
		// Uses the smallest width, so the answer does not change with how the device is held.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isTintEnabled() {
		// Lollipop is API 21.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
