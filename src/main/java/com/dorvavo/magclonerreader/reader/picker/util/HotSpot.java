package com.dorvavo.magclonerreader.reader.picker.util;

/**
 * A picker view told by HotSpotUtils when its hot spot has been shown or has faded out.
 */
public interface HotSpot {
    /**
     * Called once the hot spot is shown. onHidden is called once it has faded out.
     */
    void onShown();

    void onHidden();
}
