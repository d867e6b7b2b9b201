/*
 * Receives a page move with its issue and a custom flag.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import com.dorvavo.magclonerreader.datamodel.Issue;

public interface PageChangeListener {
    void onPageChanged(int fromPage, int toPage, Issue issue, boolean custom);
}
