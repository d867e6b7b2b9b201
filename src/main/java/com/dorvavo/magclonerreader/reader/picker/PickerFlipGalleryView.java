package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;

/**
 * One gallery image at a time; each tap shows the next, after the last the first again.
 */
public class PickerFlipGalleryView extends PickerGalleryView {

    public PickerFlipGalleryView(Context context) {
        super(context);
    }

    @Override
    protected void place(float offset) {
        // No images are moved. Only the shown one is visible, and INVISIBLE keeps the others laid
        // out.
        for (int i = 0; i < images.size(); i++)
            images.get(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onTap() {
        // Wraps round, e.g. with 3 images index 2 goes to 0. This needs at least one image.
        show((index + 1) % images.size());
    }
}
