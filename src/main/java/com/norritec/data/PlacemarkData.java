/*
 * Holds one placemark's position and name. It formats that position by copying it into a CGPSPoint
 * built from the app, which supplies the user's coordinate format and units. formatSnippet gives
 * the coordinates, and getLocationInfo adds the altitude with its unit.
 */
package com.norritec.data;

import com.norritec.gpsloggerlite.Myapp;

import java.util.List;

/**
 * One row of table placemark: a named point of a session. placemarkId -1 means not stored yet.
 * lat, lng in degree, alt in meter.
 */
public class PlacemarkData {
    public long placemarkId;
    public long summaryId;
    public double lat;
    public double lng;
    public double alt;
    public String name;

    public PlacemarkData() {
        placemarkId = -1;
        summaryId = -1;
        lat = 0;
        lng = 0;
        alt = 0;
        name = "";
    }

    public PlacemarkData(double lat, double lng, double alt) {
        // Starts from the defaults, so the ids are -1 and the name is empty.
        this();
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }

    /**
     * index of the placemark at exactly this position
     *
     * @return -1 if not found
     */
    public static int findIndex(List<PlacemarkData> list, double lat, double lng) {
        for (int i = 0; i < list.size(); i++) {
            PlacemarkData p = list.get(i);
            // Doubles are compared exactly, so only a position with identical lat and lng matches;
            // the first match wins.
            if (p.lat == lat && p.lng == lng) return i;
        }
        return -1;
    }

    /**
     * marker snippet: "latitude, longitude" in the user's coordinate format
     */
    public String formatSnippet(Myapp app) {
        CGPSPoint pt = toPoint(app);
        return pt.formatLatitudeDisplay() + ", " + pt.formatLongitudeDisplay();
    }

    /**
     * location text: "latitude, longitude, altitude unit" in the user's coordinate format and units
     */
    public String getLocationInfo(Myapp app) {
        CGPSPoint pt = toPoint(app);
        // The coordinate part comes from formatSnippet, so both texts always show the coordinates
        // alike.
        return formatSnippet(app) + ", " + pt.formatAltitude() + " " + pt.getAltitudeUnit(app);
    }

    CGPSPoint toPoint(Myapp app) {
        CGPSPoint pt = new CGPSPoint(app);
        pt.latitude = lat;
        pt.longitude = lng;
        pt.altitude = alt;
        return pt;
    }
}
