package com.norritec.data;

import android.content.Context;

import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

public class DistanceFormat {

    /**
     * format distance in the selected unit
     *
     * @param ctx
     * @param dist_km       distance in km
     * @param attach_unit   attach unit after value
     * @return              string with format xx.x km/ mile/ n mile
     */
    public static String formatDistance(Context ctx, double dist_km, boolean attach_unit) {
        String dist;
        // Index 0 is km, 1 is miles and 2 is nautical miles. Example: 10 km gives 6.2 in miles or
        // 5.4 in nautical miles.
        double[] unit_factor = {1.0, 0.621371, 0.539956803};
        String unit_string = "";
        int unit = 0;

        Myapp myapp = (Myapp) ctx.getApplicationContext();
        if (myapp.getUnitFormat() == Myapp.UnitFormat.METRIC) {
            unit = 0;
            unit_string = ctx.getString(R.string.KM);
        } else {
            if (myapp.isImperial()) {
                unit = 1;
                unit_string = ctx.getString(R.string.MILE);
            } else {
                unit = 2;
                unit_string = ctx.getString(R.string.NAUTICAL_DIST);
            }
        }

        // Both branches round to one decimal place, and only the unit suffix differs.
        if (attach_unit) {
            dist = String.format("%.1f %s", dist_km * unit_factor[unit], unit_string);
        } else {
            dist = String.format("%.1f", dist_km * unit_factor[unit]);
        }

        return dist;
    }

    /**
     * format a duration as h:mm:ss
     *
     * @param seconds duration in seconds
     * @return duration text
     */
    public static String formatDuration(double seconds) {
        String duration;
        int hour;
        int min;
        int sec;

        hour = (int) (seconds / 3600);
        seconds -= hour * 3600;
        min = (int) (seconds / 60);
        sec = (int) (seconds - min * 60);

        duration = String.format("%d:%02d:%02d", hour, min, sec);
        return duration;
    }
}
