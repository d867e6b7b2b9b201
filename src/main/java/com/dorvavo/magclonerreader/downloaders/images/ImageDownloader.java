/*
 * Loads images from URLs into views through the shared Volley queue, keeping no copy on disk. One
 * instance serves each application context, and getInstance swaps it when that context changes.
 */
package com.dorvavo.magclonerreader.downloaders.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorvavo.magclonerreader.requests.RequestManager;

/**
 * Loads images (covers) from the server into image views.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static ImageDownloader instance;

    private final Context context;

    private ImageDownloader(Context context) {
        this.context = context;
    }

    public static synchronized ImageDownloader getInstance(Context context) {
        // Holds the application context, not the caller's, so an activity passed in is not kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ImageDownloader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The view is tagged with the url, so a view reused for another url before the answer keeps
     * the later image.
     */
    public void load(final String url, final ImageView imageView) {
        // Set before the request is queued, so a later load into the same view replaces this tag.
        imageView.setTag(url);
        RequestManager.getQueue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A view re-tagged in the meantime drops this answer: for example, after load(a,
                // v) then load(b, v), a late answer for a is ignored.
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the view keeps whatever it already showed.
                Log.w(TAG, "Cannot load " + url + ": " + error);
            }
        }));
    }
}
