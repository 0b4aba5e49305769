/*
 * Adds a text color int to ColorSwatch's three shades, used by the traffic-quality route swatches.
 */
package com.jalteren.sdk.ui.util;

public class RouteColorSwatch extends ColorSwatch {
    public final int textColor;

    public RouteColorSwatch(int colorNormal, int colorLight, int colorDark, int textColor) {
        super(colorNormal, colorLight, colorDark);
        this.textColor = textColor;
    }
}
