package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;

import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;

/**
 * The area of a link (link types 16 and 4); a tap is tracked, then goes to the listener.
 */
public class PickerLinkView extends PickerView {

    private Issue issue;
    private Tracker tracker;

    public PickerLinkView(Context context) {
        super(context);
    }

    /**
     * fullScreen is false for a link on a page; the area looks the same either way.
     */
    public void bind(Picker picker, Issue issue, Context context, PickerActionListener callback, Tracker tracker, boolean fullScreen) {
        // The base bind keeps the picker and the callback that super.onTap hands to the listener.
        bind(picker, callback);
        this.issue = issue;
        this.tracker = tracker;
    }

    @Override
    protected void onTap() {
        // Tracked before the tap is passed on. The tracker is used unchecked, so bind must come
        // before any tap.
        tracker.trackPickerLink(issue, picker);
        super.onTap();
    }
}
