/*
 * Supplies the full picker list and the picker page view for a given page.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.views.PickerPageView;

import java.util.ArrayList;

public interface PickerProvider {
    ArrayList<Picker> getPickers();

    PickerPageView getPickerView(int currentPage);
}
