package com.norritec.data;

/**
 * Formats signed decimal degrees with a hemisphere letter instead of a sign.
 */
public class CoordFormat {

    public enum CoordAxis {
        LAT, LNG
    }

    /**
     * format decimal degrees to  34°33.840'N
     *
     * @param dec  decimal degrees
     * @param axis latitude or longitude
     * @return formatted text
     */
    public static String formatDegreesMinutes(double dec, CoordAxis axis) {
        // The cast truncates toward zero, so -34.564 gives -34 degrees with fraction 0.564. Both
        // are then made positive.
        int deg = (int) dec;
        double deg_frac = Math.abs(dec - deg);
        int deg_integer = Math.abs(deg);

        // Example: 34.564 gives 0.564 * 60 = 33.840 minutes, which prints as 34°33.840'N.
        double min = deg_frac * 60.0;
        String c;
        String result;

        if (axis == CoordAxis.LNG) {
            c = (dec > 0) ? "E" : "W";
        } else {
            c = (dec > 0) ? "N" : "S";
        }

        result = String.format("%d\u00B0%.3f'%s", deg_integer, min, c);
        return result;
    }

    /**
     * format decimal degrees to  34°33'50.40"N
     *
     * @param dec  decimal degrees
     * @param axis latitude or longitude
     * @return formatted text
     */
    public static String formatDegreesMinutesSeconds(double dec, CoordAxis axis) {
        int deg = (int) dec;
        double deg_frac = Math.abs(dec - deg);
        int deg_integer = Math.abs(deg);

        // Example: 0.564 * 3600 = 2030.4 s, which is 33 min and 50.40 s, giving 34°33'50.40"N.
        double total_seconds = deg_frac * 3600;
        int min = (int) (total_seconds / 60.0);
        double sec = total_seconds - min * 60;
        String c;
        String result;

        if (axis == CoordAxis.LNG) {
            c = (dec > 0) ? "E" : "W";
        } else {
            c = (dec > 0) ? "N" : "S";
        }

        result = String.format("%d\u00B0%d'%.2f\"%s", deg_integer, min, sec, c);
        return result;
    }

}
