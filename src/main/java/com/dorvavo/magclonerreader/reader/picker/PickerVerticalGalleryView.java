package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;

/**
 * The gallery images one above another, swiped vertically.
 */
public class PickerVerticalGalleryView extends PickerGalleryView {

    public PickerVerticalGalleryView(Context context) {
        super(context);
        // Set in the constructor, so it holds from the first bind on.
        vertical = true;
    }
}
