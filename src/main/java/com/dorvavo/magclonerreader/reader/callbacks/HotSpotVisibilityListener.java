/*
 * Lets a hot spot view react to being shown or hidden.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

public interface HotSpotVisibilityListener {
    void onHotSpotShown();

    void onHotSpotHidden();
}
