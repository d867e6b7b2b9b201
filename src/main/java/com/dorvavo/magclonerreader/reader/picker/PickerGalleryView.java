package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.v5.IssueGalleryImage;
import com.dorvavo.magclonerreader.downloaders.gallery.GalleryImageUtils;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;
import com.dorvavo.magclonerreader.reader.picker.util.HotSpot;

import java.util.ArrayList;

/**
 * The picker's gallery images side by side, swiped one at a time; the base of the image views.
 * A gallery hot spot starts again at its first image when shown.
 */
public class PickerGalleryView extends PickerView implements HotSpot {

    protected final ArrayList<ImageView> images = new ArrayList<>();
    protected int index;
    protected boolean vertical;
    private float offset;

    public PickerGalleryView(Context context) {
        super(context);
    }

    /**
     * fullScreen fits each image whole; on a page the images fill the frame.
     */
    public void bind(Issue issue, Picker picker, PickerActionListener callback, int backgroundColor,
                     ViewPager viewPager, int page, ListView listView, boolean fullScreen) {
        // The base bind runs first.
        bind(picker, callback);
        this.page = page;
        interceptViewPager = viewPager;
        interceptListView = listView;
        setBackgroundColor(backgroundColor);
        // Images are shown in the order of the picker's list.
        for (IssueGalleryImage image : picker.ListIssueGalleryImageAppData)
            addImage(image, fullScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        show(0);
    }

    protected void addImage(IssueGalleryImage image, ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(scaleType);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new GalleryImageUtils(getContext()).load(image, view);
        images.add(view);
    }

    protected void show(int i) {
        index = i;
        place(0);
    }

    /**
     * Puts each image at its distance from the shown one, moved by the drag so far.
     */
    protected void place(float offset) {
        for (int i = 0; i < images.size(); i++) {
            // E.g. width 600, index 1, offset -100: image 0 sits at -700, image 1 at -100 and
            // image 2 at 500.
            float position = (i - index) * (vertical ? getHeight() : getWidth()) + offset;
            if (vertical)
                images.get(i).setTranslationY(position);
            else
                images.get(i).setTranslationX(position);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Placements made before the size was known used a width of 0 and stacked every image, so
        // they are redone here.
        place(0);
    }

    @Override
    protected void onDrag(float dx, float dy) {
        // The offset adds up over the drag until onDragEnd clears it.
        offset += vertical ? dy : dx;
        place(offset);
    }

    /**
     * A drag over half the frame moves to the neighbouring image.
     */
    @Override
    protected void onDragEnd() {
        // Half the frame or more rounds to one step, e.g. width 600: -320 gives -1 and the next
        // image, while -250 gives 0 and stays.
        int step = Math.round(offset / (vertical ? getHeight() : getWidth()));
        offset = 0;
        // Clamped at both ends, with no wrap. With no images the index stays 0.
        show(Math.max(0, Math.min(images.size() - 1, index - step)));
    }

    @Override
    public void onShown() {
        show(0);
    }

    @Override
    public void onHidden() {
    }
}
