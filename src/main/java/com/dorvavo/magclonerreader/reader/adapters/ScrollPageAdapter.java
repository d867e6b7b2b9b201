/*
 * Feeds the reader's Gallery page list from a custom issue's scroll pages, one ImageView per
 * scroll page. Each thumbnail is the low-resolution image of that scroll page's first custom page,
 * taken from disk through PageLoader. A tap reports the 1-based page number to the listener.
 */
package com.dorvavo.magclonerreader.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.reader.images.ImageResolution;
import com.dorvavo.magclonerreader.reader.images.PageLoader;

/**
 * The page list of a custom issue: one thumbnail per scroll page; tapping one requests its page.
 */
public class ScrollPageAdapter extends BaseAdapter {

    public interface OnPageRequestListener {
        /** Page numbers start at 1. */
        void onPageRequested(int pageNumber);
    }

    private final Context context;
    private final CustomIssue customIssue;
    private final OnPageRequestListener listener;
    private final PageLoader pageLoader;

    public ScrollPageAdapter(Context context, CustomIssue customIssue, OnPageRequestListener listener) {
        this.context = context;
        this.customIssue = customIssue;
        this.listener = listener;
        pageLoader = new PageLoader(context, customIssue);
    }

    @Override
    public int getCount() {
        return customIssue.getScrollPages().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the CustomScrollPage itself.
        return customIssue.getScrollPages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and its image, layout and click listener are all set again
        // below, so it cannot keep its old page.
        ImageView thumbnail = convertView != null ? (ImageView) convertView : new ImageView(context);
        thumbnail.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbnail.setAdjustViewBounds(true);
        // A page not downloaded yet shows no image until the list is refreshed.
        thumbnail.setImageBitmap(pageLoader.loadBitmap(ImageResolution.LOW, position + 1));
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is 0-based and the listener takes page numbers, so position
                // 0 requests page 1.
                listener.onPageRequested(position + 1);
            }
        });
        return thumbnail;
    }
}
