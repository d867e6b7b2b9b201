/*
 * Checks the SMS intents ShareIntents builds from a Picker's TextMessageNumber and
 * TextMessageText, with and without an attached image, and that a picker lacking them is refused.
 */
package com.dorvavo.magclonerreader.reader.picker.util;

import static org.junit.Assert.*;

import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.google.gson.Gson;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentsTest {
    /**
     * The number is quoted so Gson keeps "0123" as a string with its leading zero; Gson's lenient
     * parsing accepts the unquoted keys and the value Hi.
     */
    private final Picker sms = new Gson().fromJson("{TextMessageNumber:'0123',TextMessageText:Hi}", Picker.class);

    @Test
    public void smsIntentTextsThePickersNumber() {
        Intent intent = ShareIntents.createSmsIntent(sms);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("smsto:0123"), intent.getData());
        assertEquals("Hi", intent.getStringExtra("sms_body"));
        assertTrue(intent.getBooleanExtra("exit_on_sent", false));
    }

    @Test
    public void imageAttachedAndOtherPickersRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 1×1 bitmap is enough to produce an attachment.
        Intent intent = ShareIntents.createSmsIntentWithImage(context, sms, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("content", image.getScheme());
        // The content URI opens through the app's content resolver and yields at least one byte.
        assertTrue(context.getContentResolver().openInputStream(image).read() >= 0);
        // An empty Picker makes both builders throw IllegalArgumentException, even when the bitmap
        // is null.
        assertThrows(IllegalArgumentException.class, () -> ShareIntents.createSmsIntent(new Picker()));
        assertThrows(IllegalArgumentException.class, () -> ShareIntents.createSmsIntentWithImage(context, new Picker(), null));
    }
}
