package com.dorvavo.magclonerreader.animation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

/**
 * Activity transitions that carry an image over to the next screen.
 */
public class ImageTransitions {

    /**
     * A scene transition from the view (an image in an activity) to the started activity.
     */
    public static Bundle createTransitionOptions(View view) {
        // The view's context must be an Activity or the cast fails. The started screen's view must
        // use the same name, "cover".
        return ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(), view, "cover").toBundle();
    }
}
