// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
