package com.dorvavo.magclonerreader.reader.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.util.IssueFiles;

/**
 * Reads a reader page's image from disk: for a custom issue the first custom page of the scroll
 * page.
 */
public class PageLoader {

    private final Context context;
    private final CustomIssue customIssue;

    public PageLoader(Context context, CustomIssue customIssue) {
        this.context = context;
        this.customIssue = customIssue;
    }

    /**
     * Page numbers start at 1; null when the image is not on disk.
     */
    public Bitmap loadBitmap(ImageResolution resolution, int page) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = resolution.sampleSize;
        // Page 1 reads the first custom page of scroll page index 0. A page beyond the list, or a
        // scroll page with no custom pages, throws. A missing file gives null.
        return BitmapFactory.decodeFile(IssueFiles.getIssuePath(context, customIssue.getIssue()) + "custom/"
                + customIssue.getScrollPages().get(page - 1).getCustomPages().get(0).PageNumber + ".png", options);
    }
}
