/*
 * Checks how OrientationResolver picks a reading orientation from an activity or a view size
 * together with the double-page preference.
 */
package com.dorvavo.magclonerreader.reader.orientation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import com.dorvavo.magclonerreader.preferences.ReaderPreferences;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver.Orientation;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OrientationResolverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The resolver gets its ReaderPreferences at construction, yet the second test writes the
     * preference afterwards and still sees it, so the setting is read when getOrientation runs.
     */
    private final OrientationResolver resolver = new OrientationResolver(new ReaderPreferences(context));

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenShowsSinglePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the land qualifier and default preferences, a landscape activity gives single
        // pages.
        assertEquals(Orientation.LANDSCAPE_SINGLE_PAGE, resolver.getOrientation(activity));
    }

    @Test
    public void squareIsPortraitAndLandscapeFollowsDoublePage() {
        // A 100×100 view counts as portrait because it is not wider than tall, while 101×100 is
        // landscape.
        assertEquals(Orientation.PORTRAIT, resolver.getOrientation(new ViewSize(100, 100)));
        // commit() writes synchronously, so the next call already sees doublepage set.
        context.getSharedPreferences(ReaderPreferences.PREFS_NAME, 0).edit().putBoolean("doublepage", true).commit();
        assertEquals(Orientation.LANDSCAPE_DOUBLE_PAGE, resolver.getOrientation(new ViewSize(101, 100)));
    }
}
