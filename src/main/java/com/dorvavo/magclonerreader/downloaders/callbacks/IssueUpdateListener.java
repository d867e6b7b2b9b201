/*
 * A listener told the id of an issue that has been updated.
 */
package com.dorvavo.magclonerreader.downloaders.callbacks;

public interface IssueUpdateListener {
    void onIssueUpdated(int issueId);
}
