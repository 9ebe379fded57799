// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// The stand-in map has no my-location button; the gestures switch turns panning and zooming by touch on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButton = true;
    boolean gestures = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        // Only panning and zooming exist here, whereas the real switch also covers tilt and
        // rotate.
        gestures = enabled;
    }
}
