/*
 * Builds SMS intents for text-message pickers. One is addressed to the picker's number and carries
 * its text. The other also attaches a bitmap written to the app cache and shared through a
 * FileProvider content URI. Both throw IllegalArgumentException for pickers that are not text
 * messages.
 */
package com.dorvavo.magclonerreader.reader.picker.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dorvavo.magclonerreader.datamodel.Picker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareIntents {


    /**
     * The smsto URI carries the number, and the picker's text goes in as the message body.
     */
    public static Intent createSmsIntent(Picker picker) throws IllegalArgumentException {
        if (!picker.isTextMessage()) throw new IllegalArgumentException("Not a text message element");

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setType("text/plain");
        sendIntent.setData(Uri.parse("smsto:" + picker.getTextMessageNumber()));
        sendIntent.putExtra("sms_body", picker.getTextMessageText());
        sendIntent.putExtra("exit_on_sent", true);

        return sendIntent;
    }

    /**
     * Attaches the bitmap through a content URI, from the app's file provider, to the cached file
     * made by saveBitmapToCache. The send action carries the stream; the number goes as address.
     */
    public static Intent createSmsIntentWithImage(Context context, Picker picker, Bitmap bitmap) throws IllegalArgumentException {
        if (!picker.isTextMessage()) throw new IllegalArgumentException("Not a text message element");

        File file = saveBitmapToCache(context, bitmap);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra("address", picker.getTextMessageNumber());
        sendIntent.putExtra("sms_body", picker.getTextMessageText());
        // The authority is the package name plus ".share" and has to match the provider
        // declaration. getUriForFile throws IllegalArgumentException when the file is outside that
        // provider's configured paths.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".share", file));
        sendIntent.putExtra("exit_on_sent", true);

        return sendIntent;
    }

    private static File saveBitmapToCache(Context context, Bitmap bitmap) {
        // The file name is fixed, so each call overwrites the image saved by the previous one.
        File file = new File(context.getCacheDir(), "temp.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Readable by everyone; the SMS app opens it through the content URI.
        file.setReadable(true, false);

        return file;
    }
}
