package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;

/**
 * The gallery images as the frames of a turning object: a horizontal drag across the view's
 * width turns it once round.
 */
public class Gallery360View extends PickerFlipGalleryView {

    private float turn;

    public Gallery360View(Context context) {
        super(context);
    }

    @Override
    protected void onDrag(float dx, float dy) {
        int count = images.size();
        turn += dx;
        // E.g. width 1000 and 10 images: a 250 drag moves 2 frames and keeps 50. The cast
        // truncates toward zero, so both directions behave alike.
        int frames = (int) (turn * count / getWidth());
        if (frames != 0) {
            turn -= frames * getWidth() / (float) count;
            // The double modulo keeps the index non-negative, e.g. index 0 moved -2 of 10 gives 8.
            show(((index + frames) % count + count) % count);
        }
    }
}
