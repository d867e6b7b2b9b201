/*
 * Gives reader components access to the hosting screen's pager, its adapter, the current page, the
 * pickers and the per-page picker views, and lets them change the page.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import android.support.v4.view.ViewPager;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.adapters.ReaderPagerAdapter;
import com.dorvavo.magclonerreader.reader.views.PickerPageView;

import java.util.ArrayList;

public interface ReaderHost {
    ReaderPagerAdapter getAdapter();

    int getCurrentPage();

    PickerPageView getPickerView(int page);

    ArrayList<Picker> getPickers();

    ViewPager getViewPager();

    void setPage(int page);
}
