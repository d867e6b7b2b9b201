package com.dorvavo.magclonerreader.reader.adapters;

import android.support.v4.view.PagerAdapter;

/**
 * The pager adapter of a reader's pages.
 */
public abstract class ReaderPagerAdapter extends PagerAdapter {
}
