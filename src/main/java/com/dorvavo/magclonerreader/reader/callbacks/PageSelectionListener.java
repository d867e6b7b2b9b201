/*
 * Callback that takes the position of a newly selected page.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

public interface PageSelectionListener {
    void onPageSelected(int position);
}
