package com.dorvavo.magclonerreader.reader.images;

/**
 * How finely a page image is decoded: each side is divided by the sample size.
 */
public enum ImageResolution {
    /**
     * Each side is divided by 4, e.g. 2048×1536 decodes to 512×384, a sixteenth of the pixels.
     */
    LOW(4);

    public final int sampleSize;

    ImageResolution(int sampleSize) {
        this.sampleSize = sampleSize;
    }
}
