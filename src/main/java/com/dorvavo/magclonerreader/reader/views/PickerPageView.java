package com.dorvavo.magclonerreader.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver;
import com.dorvavo.magclonerreader.reader.picker.util.HotSpotUtils;
import com.dorvavo.magclonerreader.reader.picker.util.PickerEntry;
import com.dorvavo.magclonerreader.reader.picker.util.PickerViewFactory;

import java.util.ArrayList;

/**
 * The frame of one page: the page image with its picker views above it.
 */
public class PickerPageView extends FrameLayout {

    public final ImageView image;
    public final ArrayList<PickerEntry> pickerViews = new ArrayList<>();
    /** The page's height over its width. */
    public float aspect = 1f;
    private ArrayList<Picker> pickers;
    private PickerViewFactory factory;

    public PickerPageView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The picker views are made once the page has its size; hidden hot spots start invisible.
     */
    public void setPickers(ArrayList<Picker> pagePickers, PickerViewFactory pickerViewFactory) {
        // Must come before the frame first gets its size, because the views are made only in
        // onSizeChanged.
        pickers = pagePickers;
        factory = pickerViewFactory;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width and ignores the parent's height: 1080 wide at aspect 1.3
        // gives 1404.
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * aspect);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width leaves nothing to place pickers in, so they wait for a real size.
        if (pickers == null || w == 0) {
            return;
        }
        for (Picker picker : pickers) {
            // Positioned within the whole frame at offset 0, 0, always in portrait.
            View view = factory.createPositionedPickerView(picker, w, h, 0, 0, false, OrientationResolver.Orientation.PORTRAIT);
            if (view != null) {
                // INVISIBLE keeps a hidden hot spot laid out, so it can be shown in place.
                view.setVisibility(picker.IsHotSpot && !picker.isHotSpotVisible ? INVISIBLE : VISIBLE);
                addView(view);
            }
            // One entry is added per picker, even when there is no view.
            pickerViews.add(new PickerEntry(picker, view));
        }
        // Cleared so that later size changes do not make the views again.
        pickers = null;
        // added inside a layout pass: measured here so that this pass places them
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        HotSpotUtils.updateHotSpots(this, pickerViews);
    }
}
