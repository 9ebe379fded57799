// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// The stand-in map needs no set-up; initialize answers success (0) and reports the renderer asked for.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }

    public static synchronized int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            // The renderer reported is the one asked for, whereas the real SDK reports the one it
            // loaded.
            callback.onMapsSdkInitialized(preferredRenderer == null ? Renderer.LATEST : preferredRenderer);
        }
        return 0;
    }
}
