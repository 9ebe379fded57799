// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// Where the camera looks (target) and how near (zoom: the world is 256 * 2^zoom dp wide).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Package-private in this stub and without tilt or bearing; in Google Maps the constructor is
     * public and also takes tilt and bearing.
     */
    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
