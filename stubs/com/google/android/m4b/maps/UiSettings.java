// Stand-in for the m4b maps SDK's UiSettings (a renderer no registry serves). The tree names its setters only
// obfuscated, so they are kept: a zoom controls, b my-location button, c all gestures, d map toolbar. The stand-in
// map draws no controls: they are stored only.
package com.google.android.m4b.maps;

public final class UiSettings {
    boolean zoomControls;
    boolean myLocationButton;
    boolean gestures = true;
    boolean toolbar;

    UiSettings() {
    }

    public void a(boolean enabled) {
        zoomControls = enabled;
    }

    public void b(boolean enabled) {
        myLocationButton = enabled;
    }

    public void c(boolean enabled) {
        gestures = enabled;
    }

    public void d(boolean enabled) {
        toolbar = enabled;
    }
}
