/*
 * Static helpers for packed ARGB colour ints: replacing alpha, brightening, converting to
 * grayscale, and animating a View's background between two colours. Each arithmetic helper splits
 * the int into channels with Color and builds a new int from them.
 */
package com.dorvavo.magclonerreader.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;

public class ColorUtils {

	@ColorInt
	public static int withAlpha(int color, float alpha){
		// alpha is a fraction from 0 to 1, scaled to 0..255 and truncated, so 0.5 gives 127. The
		// colour's original alpha is dropped.
		int realAlpha = (int)(255*alpha);
		return Color.argb(realAlpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int lighten(int color, float amount){
		// The same amount is added to every channel, and each channel is capped at 255. For
		// example, red 200 with amount 0.2 adds 51, giving 251. Color.rgb makes the result fully
		// opaque.
		int realAmount = (int)(255*amount);
		return Color.rgb(Math.min(Color.red(color)+realAmount, 255), Math.min(Color.green(color)+realAmount, 255), Math.min(Color.blue(color)+realAmount, 255));
	}

	public static void animateBackgroundColor(final View view, @ColorInt int fromColor, @ColorInt int toColor){
		// Nothing is animated when both colours are equal or the target is 0, which is fully
		// transparent black. The background is then left as it is.
		if(fromColor != toColor && toColor != 0) {
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					view.setBackgroundColor((Integer) animator.getAnimatedValue());
				}

			});
			colorAnimation.start();
		}
	}

	public static int toGrayscale(@ColorInt int color){
		// These are the standard luma weights. The weighted sum is truncated, so pure red 255
		// becomes gray 76, and alpha is dropped.
		double red = Color.red(color)*0.299;
		double green = Color.green(color)*0.587;
		double blue = Color.blue(color)*0.114;
		int c = (int)(red+green+blue);
		return Color.rgb(c,c,c);
	}

}
