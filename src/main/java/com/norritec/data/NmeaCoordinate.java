/*
 * Turns rational degree/minute/second text plus a hemisphere letter into signed float degrees.
 * Callers fill the public text and reference fields, then call getLatitude or getLongitude. Each
 * getter reruns parse on every call and returns null when any text or reference is null or either
 * text is empty.
 */
package com.norritec.data;

public class NmeaCoordinate {
    public String name;
    public String latitudeText;
    public String latitudeRef;
    public String longitudeText;
    public String longitudeRef;
    Float latitude;
    Float longitude;

    public NmeaCoordinate() {
        name = "";
        latitudeText = "";
        latitudeRef = "";
        longitudeText = "";
        longitudeRef = "";
        latitude = new Float(0);
        longitude = new Float(0);
    }

    /**
     * parse degree/minute/second text to degrees
     *
     * @param str string in format "44/1,31/1,52/1"
     * @return degrees
     */
    private Float parseDms(String str) {
        String dms0 = "";
        String dms1 = "";
        String dms2 = "";
        // Expects three comma-separated numerator/denominator parts. Fewer than three parts, or a
        // part without "/", throws ArrayIndexOutOfBoundsException, and non-numeric text throws
        // NumberFormatException.
        String strArray[] = str.split(",", 3);
        dms0 = strArray[0];
        dms1 = strArray[1];
        dms2 = strArray[2];

        String strArray0[] = dms0.split("/", 2);
        Double deg = new Double(strArray0[0]);
        Double deg_div2 = new Double(strArray0[1]);
        Double deg_value = deg / deg_div2;

        String strArray1[] = dms1.split("/", 2);
        Double min = new Double(strArray1[0]);
        Double min_div2 = new Double(strArray1[1]);
        Double min_value = min / min_div2;

        String strArray2[] = dms2.split("/", 2);
        Double second = new Double(strArray2[0]);
        Double second_div2 = new Double(strArray2[1]);
        Double second_value = second / second_div2;

        // Example: "44/1,31/1,52/1" gives 44 + 31/60 + 52/3600, about 44.5311 degrees.
        Double d = deg_value + min_value / 60 + second_value / 3600;

        return new Float(d.floatValue());
    }

    /**
     * convert latitude/longitude text and reference into signed degrees
     *
     * @return false if any text is missing
     */
    public boolean parse() {
        if (latitudeText == null) return false;
        if (latitudeRef == null) return false;
        if (longitudeText == null) return false;
        if (longitudeRef == null) return false;
        if (latitudeText.length() == 0) return false;
        if (longitudeText.length() == 0) return false;

        // Any latitude reference other than exactly "N", including an empty or lowercase one,
        // yields a negative value; likewise any longitude reference other than exactly "E" yields
        // a negative longitude.
        if (latitudeRef.equals("N")) {
            latitude = parseDms(latitudeText);
        } else {
            latitude = 0 - parseDms(latitudeText);
        }

        if (longitudeRef.equals("E")) {
            longitude = parseDms(longitudeText);
        } else {
            longitude = 0 - parseDms(longitudeText);
        }
        return true;
    }

    /**
     * get latitude
     *
     * @return latitude, or null if parsing fails
     */
    public Float getLatitude() {
        // Parsing runs again here, so the result reflects the text fields as they are at call
        // time; the parse exceptions described above propagate to the caller.
        if (parse() == false) return null;
        return latitude;
    }

    /**
     * get longitude
     *
     * @return longitude, or null if parsing fails
     */
    public Float getLongitude() {
        if (parse() == false) return null;
        return longitude;
    }


}
