/*
 * Receives raw touches with coordinates, picker taps and attached picker views, and reports
 * whether scrolling is locked.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.dorvavo.magclonerreader.datamodel.Picker;

public interface PickerGestureListener {
    void onTouchEvent(MotionEvent event, int x, int y);

    void onPickerTap(Picker picker, int page);

    void onPickerAttached(Picker picker, int page, View pickerView);

    boolean isScrollLocked();
}
