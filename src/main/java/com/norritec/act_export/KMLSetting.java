/*
 * Holds the KML export options as public fields and moves them between objects and the "pref"
 * preferences. The constructor loads them, copy makes an independent object for editing, and save
 * writes all six back. getLineColor turns the stored colour into KML's text form.
 */
package com.norritec.act_export;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KML export options, kept in the shared "pref" file. The line colour is 0xRRGGBB.
 */
public class KMLSetting {
    public boolean showDataPoints;
    public boolean showDistanceMarkers;
    public int lineColor;
    // true: the track line is clamped to the ground, false: it follows the recorded altitude
    public boolean enable_ground_mode;
    public boolean fly1s;
    public int gps_raw_file_flag;

    /**
     * loads the saved values
     */
    public KMLSetting(Context ctx) {
        // Defaults when nothing is saved: points, markers and ground mode on, a red line, fly1s
        // off and flag 0.
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        showDataPoints = pref.getBoolean("KML_ShowDataPoints", true);
        showDistanceMarkers = pref.getBoolean("KML_ShowDistanceMarkers", true);
        lineColor = pref.getInt("KML_LineColor", 0xff0000);
        enable_ground_mode = pref.getBoolean("KML_GroundMode", true);
        fly1s = pref.getBoolean("KML_Fly1s", false);
        gps_raw_file_flag = pref.getInt("KML_GpsRawFileFlag", 0);
    }

    public KMLSetting copy(Context ctx) {
        // The constructor reads the saved values first, and every field is then overwritten, so
        // the copy matches this object rather than the preferences.
        KMLSetting k = new KMLSetting(ctx);
        k.showDataPoints = showDataPoints;
        k.showDistanceMarkers = showDistanceMarkers;
        k.lineColor = lineColor;
        k.enable_ground_mode = enable_ground_mode;
        k.fly1s = fly1s;
        k.gps_raw_file_flag = gps_raw_file_flag;
        return k;
    }

    public void save(Context ctx) {
        // commit writes synchronously on the calling thread; its boolean result is not used.
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putBoolean("KML_ShowDataPoints", showDataPoints)
                .putBoolean("KML_ShowDistanceMarkers", showDistanceMarkers)
                .putInt("KML_LineColor", lineColor)
                .putBoolean("KML_GroundMode", enable_ground_mode)
                .putBoolean("KML_Fly1s", fly1s)
                .putInt("KML_GpsRawFileFlag", gps_raw_file_flag)
                .commit();
    }

    /**
     * KML colour text aabbggrr, e.g. alpha 0xc0 and red 0xff0000 give "c00000ff"
     */
    public String getLineColor(int alpha) {
        int r = (lineColor >> 16) & 0xff;
        int g = (lineColor >> 8) & 0xff;
        int b = lineColor & 0xff;
        // KML wants the order alpha, blue, green, red; e.g. alpha 0x80 and green 0x00ff00 give
        // "8000ff00".
        return String.format("%02x%02x%02x%02x", alpha & 0xff, b, g, r);
    }
}
