/*
 * Checks that a page change sent through ReaderEventBroadcaster reaches the listener passed to its
 * constructor, and stops reaching it once the broadcaster is unregistered.
 */
package com.dorvavo.magclonerreader.reader.callbacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.google.gson.Gson;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ReaderEventBroadcasterTest {

    @Test
    public void pageChangesReachTheListenerUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        // The listener flattens each event to "from>to id custom", so the first send is expected
        // as "2>3 102 true".
        ReaderEventBroadcaster broadcaster = new ReaderEventBroadcaster(context,
                (from, to, issue, custom) -> events.add(from + ">" + to + " " + issue.getId() + " " + custom));
        Issue issue = new Gson().fromJson("{Id:102}", Issue.class);
        ReaderEventBroadcaster.sendPageChange(context, 2, 3, issue, true);
        // Idling the main looper runs any delivery posted to it before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("2>3 102 true"), events);
        broadcaster.unregister(context);
        ReaderEventBroadcaster.sendPageChange(context, 3, 4, issue, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: the 3>4 send after unregister adds nothing.
        assertEquals(1, events.size());
    }
}
