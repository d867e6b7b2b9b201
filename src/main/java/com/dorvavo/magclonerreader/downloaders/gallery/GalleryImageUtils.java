package com.dorvavo.magclonerreader.downloaders.gallery;

import android.content.Context;

import com.dorvavo.magclonerreader.datamodel.v5.IssueGalleryImage;

import java.io.File;

/**
 * The kept copies of pickers' gallery images.
 */
public class GalleryImageUtils {

	private final Context context;

	public GalleryImageUtils(Context context) {
		this.context = context;
	}

	public File getImageFile(IssueGalleryImage image) {
		File dir = new File(context.getFilesDir(), "gallery");
		dir.mkdirs();
		return new File(dir, image.Id + ".png");
	}

	public boolean deleteImage(IssueGalleryImage image) {
		return getImageFile(image).delete();
	}
}
