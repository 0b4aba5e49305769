// Stand-in for the m4b maps SDK's OnMapReadyCallback (a renderer no registry serves).
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
