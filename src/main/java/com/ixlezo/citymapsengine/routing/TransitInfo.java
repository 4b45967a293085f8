package com.ixlezo.citymapsengine.routing;

/**
 * The transit line an instruction rides: its names and colors (packed ARGB, 0 when the line has
 * none).
 */
public class TransitInfo {
    public String shortName;
    public String longName;
    public int color;
    public int textColor;
}
