/*
 * Shows one image at its own pixel size inside the picker frame and lets a drag scroll it, bounded
 * so it never scrolls past the image's edges. bind stores the pager and list that PickerView locks
 * while the image is touched, then adds the first gallery image. PickerView.onTouchEvent passes
 * each drag as the move since the last one, and onDrag turns it into a scroll position.
 */
package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;

/**
 * The first gallery image at its full size, larger than the frame, panned by dragging.
 */
public class PickerPanImageView extends PickerGalleryView {

    public PickerPanImageView(Context context) {
        super(context);
    }

    public void bind(Issue issue, Picker picker, PickerActionListener callback, ViewPager viewPager, ListView listView) {
        bind(picker, callback);
        interceptViewPager = viewPager;
        interceptListView = listView;
        // MATRIX scaling with the default identity matrix draws the drawable unscaled from the top
        // left, so scroll offsets are drawable pixels. The gallery list must hold at least one
        // image, or get(0) throws.
        addImage(picker.ListIssueGalleryImageAppData.get(0), ImageView.ScaleType.MATRIX);
    }

    public void setInterceptListView(ListView listView) {
        interceptListView = listView;
    }

    /**
     * A drag to the right (dx positive) lowers scrollX and shows more of the image's left side.
     * Example: drawable 1000 wide, view 400, so the limit is 600; scrollX 590 with dx -30 gives
     * 620, clamped to 600.
     */
    @Override
    protected void onDrag(float dx, float dy) {
        ImageView image = images.get(0);
        Drawable drawable = image.getDrawable();
        // Without a drawable there is no size to bound the scroll, so the drag is ignored.
        if (drawable != null)
            image.scrollTo(clamp(image.getScrollX() - dx, drawable.getIntrinsicWidth() - getWidth()),
                    clamp(image.getScrollY() - dy, drawable.getIntrinsicHeight() - getHeight()));
    }

    /**
     * The upper bound is applied before 0, so a drawable smaller than the view (a negative max)
     * gives 0 and the image stays put; the cast drops the fraction.
     */
    private static int clamp(float value, int max) {
        return (int) Math.max(0, Math.min(value, max));
    }
}
