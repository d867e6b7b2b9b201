/*
 * Carries page-change events inside the app through the local broadcast manager. sendPageChange
 * packs the from and to pages, the issue and the custom flag into an intent under one action. Each
 * constructed instance registers a receiver that unpacks those extras and forwards them to its
 * PageChangeListener. An instance stays registered from construction until unregister is called,
 * so callers pair the two.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.util.DebugLog;

public class ReaderEventBroadcaster {
    private static final String TAG = "ReaderEventListener";
    private static final String ACTION_CHANGE_PAGE = "changepageevent";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_ISSUE = "issue";
    private static final String EXTRA_CUSTOM = "custom";
    private final PageChangeListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logDebug(TAG, "Received message");

            // With a null listener, received messages are only logged.
            if (listener != null) {
                // Missing extras fall back to 0 and false, and a missing issue arrives as null, so
                // the listener must cope with page 0 and a null issue.
                int fromPage = intent.getIntExtra(EXTRA_FROM, 0);
                int toPage = intent.getIntExtra(EXTRA_TO, 0);
                Issue issue = intent.getParcelableExtra(EXTRA_ISSUE);
                boolean custom = intent.getBooleanExtra(EXTRA_CUSTOM, false);

                listener.onPageChanged(fromPage, toPage, issue, custom);
            }

        }
    };

    public ReaderEventBroadcaster(Context context, PageChangeListener listener) {
        this.listener = listener;

        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, new IntentFilter(ACTION_CHANGE_PAGE));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendPageChange(Context context, int fromPage, int toPage, Issue issue, boolean custom) {
        Intent intent = new Intent(ACTION_CHANGE_PAGE);
        intent.putExtra(EXTRA_FROM, fromPage);
        intent.putExtra(EXTRA_TO, toPage);
        // The issue is read back with getParcelableExtra, so it crosses the broadcast as a
        // Parcelable.
        intent.putExtra(EXTRA_ISSUE, issue);
        intent.putExtra(EXTRA_CUSTOM, custom);

        // Only receivers registered with this process's local broadcast manager get the event, and
        // delivery happens later on the main thread rather than inside this call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        DebugLog.logDebug(TAG, "Broadcasting message");
    }
}
