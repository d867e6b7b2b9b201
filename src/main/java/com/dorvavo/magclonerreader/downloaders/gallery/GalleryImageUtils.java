/*
 * Keeps gallery images as files named by image id in the app's files/gallery folder. load decodes
 * a kept file on the calling thread. Otherwise it queues a Volley request whose parse step writes
 * the raw answer bytes to that file before decoding them, so the next load of that image reads
 * from disk.
 */
package com.dorvavo.magclonerreader.downloaders.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorvavo.magclonerreader.datamodel.v5.IssueGalleryImage;
import com.dorvavo.magclonerreader.requests.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The kept copies of pickers' gallery images.
 */
public class GalleryImageUtils {

	private static final String TAG = "GalleryImageUtils";

	private final Context context;

	public GalleryImageUtils(Context context) {
		this.context = context;
	}

	public File getImageFile(IssueGalleryImage image) {
		File dir = new File(context.getFilesDir(), "gallery");
		// Run on every call so the folder exists before a file is written; its result is not
		// checked.
		dir.mkdirs();
		return new File(dir, image.Id + ".png");
	}

	public boolean deleteImage(IssueGalleryImage image) {
		// Returns false when no copy was kept.
		return getImageFile(image).delete();
	}

	/**
	 * Shows the kept copy if there is one; otherwise fetches the image, keeps it as fetched (on
	 * the network thread) and shows it.
	 */
	public void load(final IssueGalleryImage image, final ImageView view) {
		final File file = getImageFile(image);
		if (file.exists()) {
			// decodeFile gives null for a file it cannot decode, and the view then shows no image.
			view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		// A maximum width and height of 0 tells Volley to decode at full size.
		RequestManager.getQueue(context).add(new ImageRequest(image.ImageUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w(TAG, "Cannot load " + image.ImageUrl + ": " + error);
			}
		}) {
			@Override
			protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
				// The bytes are written before decoding, so a copy is kept even when decoding then
				// fails.
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(response.data);
				} catch (IOException e) {
					Log.w(TAG, "Cannot keep " + file + ": " + e);
				}
				// The parent class decodes the same bytes into the bitmap that onResponse gets.
				return super.parseNetworkResponse(response);
			}
		});
	}
}
