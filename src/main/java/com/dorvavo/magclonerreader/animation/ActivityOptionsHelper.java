package com.dorvavo.magclonerreader.animation;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

public class ActivityOptionsHelper {

    /**
     * Options that scale the next screen up from the view; null (the default animation) without one.
     */
    public static Bundle makeOptions(View view) {
        if (view == null) {
            return null;
        }
        // The animation starts at the view's top-left corner at its current size, which is zero
        // before layout.
        return ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
    }
}
