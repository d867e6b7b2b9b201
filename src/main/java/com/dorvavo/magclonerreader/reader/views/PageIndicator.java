/*
 * Follows a ViewPager, showing the current page number against the page count and passing every
 * page change callback on to one optional listener. setViewPager registers the indicator and sets
 * the text at once. setOnPageChangeListener replaces any earlier listener.
 */
package com.dorvavo.magclonerreader.reader.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows "page / pages" for a pager, and passes the pager's page changes on to its listener.
 */
public class PageIndicator extends TextView implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Called directly so the text is right before the pager reports any change.
        onPageSelected(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    public void setCurrentItem(int item) {
        // setViewPager must come first, or viewPager is null.
        viewPager.setCurrentItem(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions count from zero, so position 0 of 12 pages shows "1 / 12"; the pager needs its
        // adapter before setViewPager.
        setText((position + 1) + " / " + viewPager.getAdapter().getCount());
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
