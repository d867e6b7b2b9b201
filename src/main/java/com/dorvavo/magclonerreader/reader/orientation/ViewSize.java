/*
 * Holds a fixed width and height in pixels, set once in the constructor and read back through
 * accessors.
 */
package com.dorvavo.magclonerreader.reader.orientation;

/**
 * The size of a view, in pixels.
 */
public class ViewSize {

    private final int width;
    private final int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
