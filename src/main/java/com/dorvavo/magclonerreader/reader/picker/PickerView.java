package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;

/**
 * A tappable area of a page (standard buttons, hot spot activators) and the base of the picker
 * views: a tap goes to the PickerActionListener, a drag to onDrag. While touched, the intercept
 * pager and list view do not take the touch.
 */
public class PickerView extends FrameLayout {

    protected Picker picker;
    protected PickerActionListener callback;
    protected int page;
    protected ViewPager interceptViewPager;
    protected ListView interceptListView;
    private final int touchSlop;
    private float lastX, lastY;
    private boolean moved;

    public PickerView(Context context) {
        super(context);
        // The slop is scaled for the screen density. A touch that stays within it still counts as
        // a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void bind(Picker picker, PickerActionListener callback) {
        this.picker = picker;
        this.callback = callback;
    }

    public Picker getPicker() {
        return picker;
    }

    /**
     * Returns true for every event, so the view keeps getting the rest of the gesture after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                // From the first touch on, the pager and list view may not take the gesture over.
                lockScroll(true, interceptViewPager, interceptListView);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, a touch stays a drag until the next down. The distance is
                // summed across both axes: with a slop of 8, moving 5 across and 4 down makes 9
                // and starts a drag.
                moved |= Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > touchSlop;
                if (moved) {
                    // The last point moves only once dragging has started, so the first onDrag
                    // carries the whole move so far, slop included.
                    onDrag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved)
                    performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both release the pager and list view. A cancelled touch never
                // taps.
                lockScroll(false, interceptViewPager, interceptListView);
                if (moved)
                    onDragEnd();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick keeps click listeners and accessibility events working.
        super.performClick();
        onTap();
        return true;
    }

    /**
     * Needs bind first. The page is passed as it stands, which is 0 unless set.
     */
    protected void onTap() {
        callback.onPickerClick(picker, page, 0, this);
    }

    /**
     * Called with the move since the last call, once the touch has moved beyond the touch slop.
     */
    protected void onDrag(float dx, float dy) {
    }

    protected void onDragEnd() {
    }

    /**
     * Null views are skipped, so a picker without a pager or list view can call this.
     */
    static void lockScroll(boolean lock, ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view != null)
                view.requestDisallowInterceptTouchEvent(lock);
        }
    }
}
