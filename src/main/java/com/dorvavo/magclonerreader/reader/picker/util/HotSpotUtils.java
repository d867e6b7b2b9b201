/*
 * Keeps the stacking order and visibility of picker views in a page frame in step with each
 * picker's hot spot flags. updateHotSpots and hideHotSpots first raise activator views, then fade
 * hot spot views in or out. They notify those views through HotSpotVisibilityListener and HotSpot,
 * and end by raising pickers of link type 65536 so those stay on top. Raising uses bringToFront,
 * which moves a view to the last child position, so the view raised later ends above the ones
 * raised earlier.
 */
package com.dorvavo.magclonerreader.reader.picker.util;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvavo.magclonerreader.animation.ViewAnimations;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.HotSpotVisibilityListener;
import com.dorvavo.magclonerreader.reader.picker.PickerView;

import java.util.ArrayList;

public class HotSpotUtils {

    /**
     * bringToFront reorders children, so the loop walks over a copy of them.
     */
    public static void bringHotSpotActivatorsToFront(FrameLayout parentView) {
        ArrayList<View> children = new ArrayList<>();
        for (int i = 0; i < parentView.getChildCount(); i++) children.add(parentView.getChildAt(i));
        for (View v : children) {
            if (v instanceof PickerView) {
                Picker p = ((PickerView) v).getPicker();

                if (p.IsHotSpotActivator()) {
                    v.bringToFront();
                    v.invalidate();
                }
            }
        }

        parentView.invalidate();
        parentView.requestLayout();
    }

    /**
     * Walks the copied child list in its original order, so the raised views keep their relative
     * order among themselves.
     */
    private static void bringLinkedPickersToFront(FrameLayout parentView) {
        ArrayList<View> children = new ArrayList<>();
        for (int i = 0; i < parentView.getChildCount(); i++) children.add(parentView.getChildAt(i));
        for (View v : children) {
            if (v instanceof PickerView) {
                Picker p = ((PickerView) v).getPicker();

                if (p.getLinkTypeId() == 65536) {
                    v.bringToFront();
                    v.invalidate();
                }
            }
        }

        parentView.invalidate();
        parentView.requestLayout();
    }

    public static void updateHotSpots(FrameLayout parentView, ArrayList<PickerEntry> pickerViews) {
        bringHotSpotActivatorsToFront(parentView);
        bringLinkedPickersToFront(parentView);

        for (PickerEntry pickerView : pickerViews) {
            // Entries without a view, or whose picker is not a hot spot, are skipped.
            if (pickerView.picker.IsHotSpot && pickerView.view != null) {
                if (pickerView.picker.isHotSpotVisible) {
                    showHotSpot(parentView, pickerView);
                } else {
                    hideHotSpot(pickerView);
                }
            }
        }

        // Showing a hot spot raises it and its activator, so this second pass puts the link type
        // 65536 pickers back on top.
        bringLinkedPickersToFront(parentView);
    }

    public static void hideHotSpots(FrameLayout parentView, ArrayList<PickerEntry> pickerViews) {
        bringHotSpotActivatorsToFront(parentView);

        for (PickerEntry pickerView : pickerViews) {
            if (pickerView.picker.IsHotSpot && pickerView.view != null) {
                hideHotSpot(pickerView);
            }
        }

        bringLinkedPickersToFront(parentView);

    }

    private static void showHotSpot(FrameLayout parentView, PickerEntry pickerView) {
        // Acts only when the view is not already visible, so repeated updates neither restart the
        // fade nor notify again.
        if (pickerView.view.getVisibility() != View.VISIBLE) {
            pickerView.view.setVisibility(View.VISIBLE);
            ViewAnimations.fadeIn(pickerView.view);

            bringPickerToFront(parentView, pickerView);

            if (pickerView.view instanceof HotSpotVisibilityListener)
                ((HotSpotVisibilityListener) pickerView.view).onHotSpotShown();

            // The cast throws for views that do not implement HotSpot. The exception is caught, so
            // only HotSpot views get onShown.
            try {
                HotSpot hs = (HotSpot) pickerView.view;
                if (hs != null) hs.onShown();
            } catch (Exception ignored) {
            }
        }

    }

    private static void hideHotSpot(final PickerEntry pickerView) {
        // Skips views already INVISIBLE. A GONE view still fades out and ends up INVISIBLE.
        if (pickerView.view.getVisibility() != View.INVISIBLE) {
            ViewAnimations.fadeOut(pickerView.view, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Visibility changes only when the fade ends, so the view stays touchable and
                    // drawn during the animation.
                    pickerView.view.setVisibility(View.INVISIBLE);

                    try {
                        HotSpot hs = (HotSpot) pickerView.view;
                        if (hs != null) hs.onHidden();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // Runs right after the fade starts, so it comes before the HotSpot onHidden call,
            // which waits for the animation to end.
            if (pickerView.view instanceof HotSpotVisibilityListener)
                ((HotSpotVisibilityListener) pickerView.view).onHotSpotHidden();
        }
    }

    /**
     * Raises the hot spot, then the first activator whose PickerElementId equals this picker's Id,
     * so the activator sits above its spot. It returns at that first match, which also stops the
     * loop before the reordered children could be walked again.
     */
    private static void bringPickerToFront(FrameLayout parentView, PickerEntry pickerView) {
        pickerView.view.bringToFront();
        parentView.invalidate();
        parentView.requestLayout();

        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);

            if (v instanceof PickerView) {
                Picker p = ((PickerView) v).getPicker();

                if (p.IsHotSpotActivator() && p.PickerElementId == pickerView.picker.Id) {
                    v.bringToFront();
                    parentView.invalidate();
                    parentView.requestLayout();
                    return;
                }
            }
        }
    }

}
