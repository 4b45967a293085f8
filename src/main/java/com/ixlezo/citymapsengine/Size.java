package com.ixlezo.citymapsengine;

/**
 * A width and height pair, in pixels for screen sizes or in map units for canvas features.
 */
public class Size {
    public float width;
    public float height;

    public Size(double width, double height) {
        this.width = (float) width;
        this.height = (float) height;
    }

    public Size(Size size) {
        this.width = size.width;
        this.height = size.height;
    }
}
