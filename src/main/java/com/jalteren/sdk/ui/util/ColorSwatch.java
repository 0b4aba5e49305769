/*
 * Holds three packed color ints, a normal, light and dark shade, fixed at construction.
 */
package com.jalteren.sdk.ui.util;

public class ColorSwatch {

    public final int colorNormal;
    public final int colorLight;
    public final int colorDark;

    public ColorSwatch(int colorNormal, int colorLight, int colorDark) {
        this.colorNormal = colorNormal;
        this.colorLight = colorLight;
        this.colorDark = colorDark;
    }
}
