package com.dorvavo.magclonerreader.reader.picker.util;

import android.view.View;

import com.dorvavo.magclonerreader.datamodel.Picker;

/**
 * A picker and the view made for it on a page (null when none was made).
 */
public class PickerEntry {
    public final Picker picker;
    public final View view;

    public PickerEntry(Picker picker, View view) {
        this.picker = picker;
        // The view is null when the factory made none. The entry is kept anyway.
        this.view = view;
    }
}
