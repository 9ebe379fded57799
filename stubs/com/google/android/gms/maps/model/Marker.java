// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// A pin on the map. The map hands it the list of drawn items it lives in and a redraw action.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> items;
    private final Runnable redraw;
    private LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    /**
     * Fixed at creation in this stub, as is the icon; Google Maps' Marker also offers setSnippet
     * and setIcon.
     */
    private final String snippet;
    private boolean infoShown;

    public Marker(MarkerOptions options, List<Object> items, Runnable redraw) {
        this.items = items;
        this.redraw = redraw;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        redraw.run();
    }

    public String getSnippet() {
        return snippet;
    }

    /** The pin colour as a hue (stand-in accessor, used by the map drawing); red when no icon was set. */
    public float getHue() {
        return icon == null ? BitmapDescriptorFactory.HUE_RED : icon.getHue();
    }

    /** Shows this marker's title and snippet above it; only one info window is open at a time. */
    public void showInfoWindow() {
        if (title == null) return;
        for (Object o : items) {
            if (o instanceof Marker) ((Marker) o).infoShown = false;
        }
        infoShown = true;
        redraw.run();
    }

    public void hideInfoWindow() {
        infoShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoShown;
    }

    public void remove() {
        items.remove(this);
        redraw.run();
    }
}
