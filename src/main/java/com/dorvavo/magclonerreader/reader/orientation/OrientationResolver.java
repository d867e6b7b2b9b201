/*
 * Maps a display or view size to a reading layout. Wider than tall becomes landscape, single or
 * double page according to the reader preference; anything else is portrait.
 */
package com.dorvavo.magclonerreader.reader.orientation;

import android.app.Activity;
import android.graphics.Point;

import com.dorvavo.magclonerreader.preferences.ReaderPreferences;

public class OrientationResolver {

    private final ReaderPreferences preferences;

    public OrientationResolver(ReaderPreferences preferences) {
        this.preferences = preferences;
    }

    public Orientation getOrientation(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // For example, 1920x1080 with double page on gives LANDSCAPE_DOUBLE_PAGE, and a square
        // 1080x1080 gives PORTRAIT because the width must be strictly greater.
        return size.x > size.y ? preferences.isDoublePage() ? Orientation.LANDSCAPE_DOUBLE_PAGE : Orientation.LANDSCAPE_SINGLE_PAGE
                : Orientation.PORTRAIT;
    }

    public Orientation getOrientation(ViewSize viewSize) {
        return viewSize.width() > viewSize.height() ? preferences.isDoublePage() ? Orientation.LANDSCAPE_DOUBLE_PAGE : Orientation.LANDSCAPE_SINGLE_PAGE
                : Orientation.PORTRAIT;
    }

    public enum Orientation {PORTRAIT, LANDSCAPE_SINGLE_PAGE, LANDSCAPE_DOUBLE_PAGE}
}
