/*
 * Shows a single picker full screen. start packs the issue as a parcelable extra and the picker as
 * a Gson JSON string. onCreate unpacks both, builds the picker's view through PickerViewFactory to
 * fill the window, and finishes at once if no view can be made. Picker clicks inside this screen
 * do nothing.
 */
package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;
import com.dorvavo.magclonerreader.reader.picker.util.PickerViewFactory;
import com.dorvavo.magclonerreader.ui.BaseActivity;
import com.google.gson.Gson;

/**
 * Shows a gallery or web picker full screen.
 */
public class PickerActivity extends BaseActivity implements PickerActionListener {

    private static final String EXTRA_ISSUE = "issue";
    private static final String EXTRA_PICKER = "picker";

    /**
     * With animate, the screen grows out of the picker's view.
     */
    public static void start(Context context, Issue issue, Picker picker, int position, boolean animate, View view) {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra(EXTRA_ISSUE, issue);
        // The picker travels as a JSON string, which onCreate parses back with Gson.
        intent.putExtra(EXTRA_PICKER, new Gson().toJson(picker));
        // The animation scales up from the view's own bounds; without animate or without a view,
        // options stay null and the default transition is used.
        Bundle options = animate && view != null ? ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight()).toBundle() : null;
        context.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Picker picker = new Gson().fromJson(getIntent().getStringExtra(EXTRA_PICKER), Picker.class);
        PickerViewFactory factory = new PickerViewFactory(this, (Issue) getIntent().getParcelableExtra(EXTRA_ISSUE));
        // A fresh Tracker is used here, and this activity is the action listener, so clicks reach
        // the empty onPickerClick.
        factory.configure(new Tracker(), this, null, null, false);
        View view = factory.createViewWithLayout(picker, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (view == null) {
            // When no view can be made, the screen closes without showing anything.
            finish();
        } else {
            setContentView(view);
        }
    }

    @Override
    public void onPickerClick(Picker picker, int page, int attempt, View view) {
    }

    @Override
    public Point getPageSize() {
        Point size = new Point();
        // The picker fills the screen, so its page size is the display size.
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
