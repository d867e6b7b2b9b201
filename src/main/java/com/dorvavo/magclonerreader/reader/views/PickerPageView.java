package com.dorvavo.magclonerreader.reader.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame of one page: the page image with its picker views above it.
 */
public class PickerPageView extends FrameLayout {

    public PickerPageView(Context context) {
        super(context);
    }
}
