package com.dorvavo.magclonerreader.ui;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * The base of the app's popups: activities shown as a small dialog-like window.
 */
public abstract class PopupBase extends BaseActivity {

    public abstract void inject();

    protected void initBase() {
        inject();
    }

    /**
     * Finds the popup's views; the base has none.
     */
    protected void initViews() {
    }

    /**
     * Sizes the window to most of the screen's width and its content's height.
     */
    protected void setupWindow() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Using the shorter side keeps the width the same on rotation: a 1080 by 1920 screen gives
        // 864 pixels.
        getWindow().setLayout(Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
