/*
 * Receives clicks on picker elements, with page and attempt, and supplies the page size.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import android.graphics.Point;
import android.view.View;

import com.dorvavo.magclonerreader.datamodel.Picker;

public interface PickerActionListener {
    void onPickerClick(Picker picker, int page, int attempt, View view);

    Point getPageSize();
}
