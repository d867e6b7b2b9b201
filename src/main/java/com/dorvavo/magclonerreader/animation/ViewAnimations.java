package com.dorvavo.magclonerreader.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Alpha fades for views shown and hidden on a page.
 */
public class ViewAnimations {

    /**
     * This is in milliseconds and shared by both fades.
     */
    private static final long DURATION = 300;

    public static void fadeIn(View view) {
        // The fade always starts from 0, so a view that is already visible blinks out first.
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(DURATION).start();
    }

    /**
     * Fades from the current alpha; the listener hears the end of the fade.
     */
    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, 0f).setDuration(DURATION);
        fade.addListener(listener);
        fade.start();
    }
}
