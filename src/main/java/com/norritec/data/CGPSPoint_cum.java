/*
 * Accumulates a track segment from successive CGPSPoint samples. The constructor seeds the start
 * point, end point and the last position, time and altitude from the first sample. Each addPoint
 * then adds the great-circle distance from the last position, splits the altitude change into
 * ascent and descent, and updates current speed, average speed and duration. Getters convert the
 * stored metres and m/s to km, km/h, miles or nautical miles. Start and end addresses come from
 * reverse geocoding when the network is connected.
 */
package com.norritec.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.misc.GeneralUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This class calculates the cumulated details of GPS navigation data.
 */
public class CGPSPoint_cum implements Parcelable {

    public CGPSPoint startPoint;   /* starting point */
    public CGPSPoint endPoint;     /* end point */


    public double distance = 0; /* distance of segment in meter (m) */
    /**
     * Kept as a double although CGPSPoint.time is a long; addPoint uses it as the reference for
     * the next speed.
     */
    double lastTime;            /* last time of segment. milliseconds */
    public double ascent = 0;   /* ascent of segment (m) */
    public double descent = 0;  /* descent of segment (m) */
    double lastLatitude = 0;    /* latitude of last point (degree)*/
    double lastLongitude = 0;   /* longitude of last point (degree)*/
    double lastAltitude = 0;    /* altitude of last point (m) */
    public double speed = 0;
    /**
     * Metres per second over the whole segment, i.e. distance divided by the time since
     * startPoint.
     */
    double avgSpeed = 0;
    double duration = 0;
    /**
     * endPoint will be overwritten by addPoint()
     */
    public CGPSPoint_cum(Context context, CGPSPoint s) {
        startPoint = s;
        endPoint = s;
        lastTime = s.time;
        distance = 0;
        lastLatitude = s.latitude;
        lastLongitude = s.longitude;
        // Negative altitudes are clamped to 0, so a reading of -12 m counts as 0 m when climbs are
        // measured.
        double h = (s.altitude < 0.0 ? 0.0 : s.altitude);
        lastAltitude = h;
        ascent = 0;
        descent = 0;
        speed = 0;
        avgSpeed = 0;
        duration = 0;
    }

    /**
     * get start address
     */
    public String getStartAddress(Context context) {
        String s = "";
        if (GeneralUtils.isNetworkConnected(context)) {
            s = reverseGeocode(context, startPoint.latitude, startPoint.longitude);
        }

        return s;
    }

    /**
     * get end address
     */
    public String getEndAddress(Context context) {
        String s = "";
        if (GeneralUtils.isNetworkConnected(context)) {
            s = reverseGeocode(context, endPoint.latitude, endPoint.longitude);
        }

        return s;
    }

    /**
     * reverse geocode (lat, lng) to format of address
     */
    public String reverseGeocode(Context context, double latitude, double longitude) {
        String s = "";
        int has_part = 0;

        // The network is checked here as well, so a direct call also returns an empty string when
        // offline.
        if (GeneralUtils.isNetworkConnected(context) == false) return "";  /* no internet connection */

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // At most one result is asked for; an IOException leaves addresses null, and the
            // method then returns an empty string.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() != 0) {
            String addressLine = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();
            String knownName = addresses.get(0).getFeatureName();
            if (addressLine == null) addressLine = "";
            if (city == null) city = "";
            if (state == null) state = "";
            if (country == null) country = "";
            if (postalCode == null) postalCode = "";
            if (knownName == null) knownName = "";
            Log.v("gpslogger_app", "Address=" + addressLine);
            Log.v("gpslogger_app", "city=" + city);
            Log.v("gpslogger_app", "state=" + state);
            Log.v("gpslogger_app", "country=" + country);
            Log.v("gpslogger_app", "postalCode=" + postalCode);
            Log.v("gpslogger_app", "knownName=" + knownName);

            // A ", " is added only before a part that follows a non-empty one. With an empty
            // address line, city "A" and country "B" the result is "A, B". Postal code and feature
            // name are only logged.
            if (addressLine.length() != 0) {
                has_part = 1;
                s = s + addressLine;
            }

            if (city.length() != 0) {
                if (has_part == 1) {
                    s = s + ", ";
                }
                s = s + city;
                has_part = 1;
            }

            if (state.length() != 0) {
                if (has_part == 1) {
                    s = s + ", ";
                }
                s = s + state;
                has_part = 1;
            }

            if (country.length() != 0) {
                if (has_part == 1) {
                    s = s + ", ";
                }
                s = s + country;
                has_part = 1;
            }
        }
        return s;
    }

    public void reset(Context context)
    {

    }

    /**
     * get avgspeed in KPH
     */
    public double getAvgSpeed() {

        // m/s is turned into km/h rounded to one decimal. For 2.5 m/s: 2.5*3.6*10 = 90, +0.5 =
        // 90.5, truncated to 90, giving 9.0.
        return (int) (avgSpeed * 3.6 * 10 + 0.5) / 10.0;
    }

    /**
     * get speed in KM/H
     */
    public double getSpeed() {

        return (int) (speed * 3.6 * 10 + 0.5) / 10.0;
    }

    /**
     * get distance in KM
     */
    public double getDistanceKm() {
        // The /1000*1000 cancels out, so this rounds metres and then divides by 1000. For 1234.6
        // m: 1235.1 truncates to 1235, giving 1.235 km.
        return (int) (distance / 1000 * 1000 + 0.5) / 1000.0;
    }

    /**
     * get exact distance in KM
     */
    public double getDistanceKmExact(){return distance/1000.0;}

    /**
     * get distance in miles
     */
    public double getDistanceMiles() { return distance/1000.0 * 0.621371;}

    /**
     * get distance in Nautical Miles
     */
    public double getDistanceNauticalMiles() { return distance/1000.0 * 0.539956803;}

    /**
     * get duration in second
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Set start point
     */
    public void startAt(CGPSPoint p) {
        // Only the distance and the last position change; lastTime, lastAltitude, ascent, descent
        // and startPoint keep their values.
        distance = 0;
        lastLatitude = p.latitude;
        lastLongitude = p.longitude;
    }

    /**
     * Add another GPS point to the segmentS
     */
    public void addPoint(CGPSPoint p) {
        double d, a, s;

        endPoint = p;
        // distanceTo uses only its arguments, so p serves just as the object it is called on; d is
        // the leg from the previous sample to p.
        d = p.distanceTo(lastLatitude, lastLongitude, p.latitude, p.longitude);
        distance = distance + d;
        a = (p.altitude < 0.0 ? 0.0 : p.altitude);
        // A rise is added to ascent. Otherwise the change is added to descent, so descent holds a
        // zero or negative total.
        s = a - lastAltitude;
        if (s > 0)
            ascent = ascent + s;
        else
            descent = descent + s;

        // d is in metres and the time difference in milliseconds, hence the *1000. For 50 m in
        // 10000 ms the speed is 5 m/s. Equal timestamps give 0 instead of a division by zero.
        s = (lastTime == p.time) ? 0 : (d * 1000) / (p.time - lastTime);    /* m/s */
        speed = s;

        lastTime = p.time;

        lastLatitude = p.latitude;
        lastLongitude = p.longitude;
        lastAltitude = a;
        // While the total distance is still 0, avgSpeed keeps its previous value.
        if (distance != 0)  /* update avgspeed value */
        {
            s = (startPoint.time == p.time) ? 0 : (distance * 1000) / (p.time - startPoint.time);    /* m/s */
            avgSpeed = s;
        }

        // Duration is in seconds from startPoint. For a point with the same timestamp it stays
        // unchanged.
        if (startPoint.time != p.time) {
            duration = (p.time - startPoint.time) / 1000.0;
        }
    }

    /**
     * set distance to the distance from the last position to point p
     */
    public void updateDistance(CGPSPoint p) {
        // The distance is replaced rather than added to, and the last position is not moved.
        distance = p.distanceTo(lastLatitude, lastLongitude, p.latitude, p.longitude);
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the parcel constructor field by field, or
        // the values land in the wrong fields.
        parcel.writeParcelable(startPoint, i);
        parcel.writeParcelable(endPoint, i);
        parcel.writeDouble(lastTime);
        parcel.writeDouble(distance);
        parcel.writeDouble(lastLatitude);
        parcel.writeDouble(lastLongitude);
        parcel.writeDouble(lastAltitude);

        parcel.writeDouble(ascent);
        parcel.writeDouble(descent);
        parcel.writeDouble(speed);
        parcel.writeDouble(avgSpeed);
        parcel.writeDouble(duration);
    }

    /**
     * constructor with parcel
     */
    public CGPSPoint_cum(Parcel parcel) {

        startPoint = parcel.readParcelable(CGPSPoint.class.getClassLoader());
        endPoint = parcel.readParcelable(CGPSPoint.class.getClassLoader());
        // Read as a double to match writeToParcel, which writes lastTime with writeDouble.
        lastTime = parcel.readDouble();
        distance = parcel.readDouble();           /* meter */
        lastLatitude = parcel.readDouble();
        lastLongitude = parcel.readDouble();
        lastAltitude = parcel.readDouble();

        ascent =parcel.readDouble();
        descent = parcel.readDouble();
        speed = parcel.readDouble();       /* m/s */
        avgSpeed = parcel.readDouble();   /* m/s */
        duration = parcel.readDouble();   /* second */
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild CGPSPoint_cum objects and arrays from a Parcel through the parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public CGPSPoint_cum createFromParcel(Parcel parcel) {
            return new CGPSPoint_cum(parcel);
        }

        @Override
        public CGPSPoint_cum[] newArray(int size) {
            return new CGPSPoint_cum[size];
        }

    };
}
