package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import java.text.SimpleDateFormat;

/**
 * Single GPS data point
 * <p>
 * time: milliseconds since 1970
 * latitude, longitude: degree
 * altitude: meter
 */
public class CGPSPoint implements Parcelable {
    /**
     * Read by the format methods; formatSpeed treats speed as km/h and formatTotalDistance treats
     * distance as km.
     */
    public long time;  /* milliseconds since 1970 */
    public double latitude;
    public double longitude;
    public double altitude;
    public double speed;
    public double distance;

    /**
     * Supplies the unit and coordinate-format settings that every format method reads. Both
     * constructors set it.
     */
    Myapp app;

    /**
     * constructor
     *
     * @param context activity context
     */
    public CGPSPoint(Context context) {
        // The application object must be a Myapp, or this cast throws ClassCastException.
        app = (Myapp) context.getApplicationContext();
    }

    /**
     * get distance between position (latitude1,longitude1) and position (latitude2,longitude2)
     *
     * @param latitude1  first position latitude
     * @param longitude1 first position longitude
     * @param latitude2  second position latitude
     * @param longitude2 second position longitude
     * @return distance in meter
     */
    public double distanceTo(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Spherical law of cosines on a sphere of radius 6371000 m. Altitude is ignored. Only the
        // arguments are used, not this point's own fields.
        double lat1 = Math.toRadians(latitude1);
        double lon1 = Math.toRadians(longitude1);
        double lat2 = Math.toRadians(latitude2);
        double lon2 = Math.toRadians(longitude2);
        double EARTH_RADIUS = 6371000; //m

        double costheta = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        // Floating-point error can push the value just past 1 or -1 for identical or opposite
        // points, and acos would then return NaN. With the clamp, two identical points give 0 m.
        costheta = (costheta > 1) ? 1 : costheta;
        costheta = (costheta < -1) ? -1 : costheta;
        return EARTH_RADIUS * Math.acos(costheta);
    }

    /**
     * set up values of point
     *
     * @param tm        time value, long
     * @param latit     latitude in degree
     * @param longit    longitude in degree
     * @param alt       altitude in meter
     */
    public void setValues(long tm, double latit, double longit, double alt) {
        time = tm;
        latitude = latit;
        longitude = longit;
        altitude = alt;
    }

    /**
     * return speed unit in KM/H, MILE/H, KN
     */
    public String getSpeedUnit(Context context) {
        // Three modes are checked in order: metric, then imperial, and anything else is nautical.
        // The other unit methods use the same order.
        if (app.isMetric()) {
            return context.getString(R.string.KM) + "/" + context.getString(R.string.HOUR);
        } else {
            if (app.isImperial()) {
                return context.getString(R.string.MILE) + "/" + context.getString(R.string.HOUR);
            } else {
                return context.getString(R.string.NAUTICAL_SPEED);
            }
        }
    }

    /**
     * return altitude unit
     */
    public String getAltitudeUnit(Context context) {
        // Altitude has only two units, so nautical mode also uses feet.
        if (app.isMetric()) {
            return context.getString(R.string.METER);
        } else {
            return context.getString(R.string.FEET);
        }
    }

    /**
     * return distance unit
     */
    public String getDistanceUnit(Context context) {
        if (app.isMetric()) {
            return context.getString(R.string.KM);
        } else {
            if (app.isImperial()) {
                return context.getString(R.string.MILE);
            } else {
                return context.getString(R.string.NAUTICAL_DIST);
            }
        }
    }

    /**
     * covert altitude in meter to 0.1 decimal value. m, feet
     */
    public String formatAltitude() {
        int i = 0;
        // Feet per meter. Index 2 keeps the table the same shape as the three-mode tables but is
        // never chosen here. Example: 100 m gives "328.1" when not metric.
        double parray[] = {1, 3.28084, 3.28084};
        if (app.isMetric()) {
            i = 0;
        } else {
            i = 1;
        }
        return String.format("%.1f", altitude * parray[i]);               /* return: m or feet */
    }

    public String formatHeight(float alt, Context context) {
        int i = 0;
        double parray[] = {1, 3.28084, 3.28084};
        if (app.isMetric()) {
            i = 0;
        } else {
            i = 1;
        }

        // Formats the alt argument, not the altitude field, in whole units. Example: 100.4 m gives
        // "329" in feet.
        return String.format("%.0f", (double) alt * parray[i]);
    }

    /**
     * covert distance to 0.000 value. KM, Mile, nautical miles
     */
    public String formatDistance(double dist) {
        int i = 0;
        // The input is km. Example: 10 km gives "6.214 " imperial or "5.400 " nautical. The
        // trailing space comes from the empty %s.
        double parray[] = {1, 0.621371, 0.539956803};
        if (app.isMetric()) {
            i = 0;
        } else {
            if (app.isImperial()) {
                i = 1;
            } else {
                i = 2;
            }
        }
        return String.format("%.3f %s", dist * parray[i], "");               /* return: KM, MILE */
    }

    /**
     * Covert total distance to unit of KM / MILE
     */
    public String formatTotalDistance() {
        int i = 0;
        double parray[] = {1, 0.621371, 0.539956803};
        if (app.isMetric()) {
            i = 0;
        } else {
            if (app.isImperial()) {
                i = 1;
            } else {
                i = 2;
            }
        }
        return String.format("%.3f %s", distance * parray[i], "");          /* return:   km,mile,nmiles */
    }

    /**
     * covert speed to unit of KM/h or MILE/h or NAUTICAL M/h
     */
    public String formatSpeed() {
        int i = 0;
        // speed is taken as km/h here. Compare formatSpeedMs, which takes m/s.
        double parray[] = {1, 0.621371, 0.539956803};
        if (app.isMetric()) {
            i = 0;
        } else {
            if (app.isImperial()) {
                i = 1;
            } else {
                i = 2;
            }
        }
        return String.format("%.1f", speed * parray[i]);               /* return: km/h or mile/h */
    }

    public String formatSpeedMs(double spd_ms)
    {
        int i = 0;
        double parray[] = {1, 0.621371, 0.539956803};
        if (app.isMetric()) {
            i = 0;
        } else {
            if (app.isImperial()) {
                i = 1;
            } else {
                i = 2;
            }
        }
        // Converts m/s to km/h before applying the unit factor. Example: 10 m/s gives 36.0 metric,
        // 22.4 imperial, 19.4 nautical.
        double kmh = spd_ms*3.6;
        return String.format("%.1f", kmh * parray[i]);               /* return: km/h or mile/h */
    }

    /**
     * covert latitude to 0.000000 value
     */
    public String formatLatitude() {
        return String.format("%.6f", latitude);
    }

    /**
     * get latitude in user chosen format, 60.000000
     * 60 30'0.00"
     * 60 30.00'
     *
     * @return String
     */
    public String formatLatitudeDisplay() {
        Myapp.LatLngFormat fmt = app.getLatLngFormat();
        String s = "";
        // Any format other than FORMAT_DEG or FORMAT_MIN falls through to degrees-minutes-seconds.
        if (fmt == Myapp.LatLngFormat.FORMAT_DEG)   //Default format, xx.xxxxxx
        {
            s = String.format("%.6f", latitude);
        } else if (fmt == Myapp.LatLngFormat.FORMAT_MIN)   //xx mm.mm
        {
            s = CoordFormat.formatDegreesMinutes(latitude, CoordFormat.CoordAxis.LAT);
        } else //xx mm ss.ss
        {
            s = CoordFormat.formatDegreesMinutesSeconds(latitude, CoordFormat.CoordAxis.LAT);
        }
        return s;
    }

    /**
     * covert longitude to 0.000000 value
     */
    public String formatLongitude() {
        return String.format("%.6f", longitude);
    }

    /**
     * get longitude in user chosen format, 60.000000
     * 60 30'0.00"w
     * 60 30.00'w
     *
     * @return String
     */
    public String formatLongitudeDisplay() {
        Myapp.LatLngFormat fmt = app.getLatLngFormat();
        String s = "";

        if (fmt == Myapp.LatLngFormat.FORMAT_DEG)   //Default format, xx.xxxxxx
        {
            s = String.format("%.6f", longitude);
        } else if (fmt == Myapp.LatLngFormat.FORMAT_MIN)   //xx mm.mm
        {
            s = CoordFormat.formatDegreesMinutes(longitude, CoordFormat.CoordAxis.LNG);
        } else //xx mm ss.ss
        {
            s = CoordFormat.formatDegreesMinutesSeconds(longitude, CoordFormat.CoordAxis.LNG);
        }
        return s;
    }

    /**
     * get time in format of HH:mm:ss
     */
    public String formatTime() {
        // 24-hour clock in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(time);
    }

    /**
     * get longitude,latitude in format of 0.000000,0.000000
     */
    public String formatLatLng() {
        // Longitude comes first, then latitude.
        return String.format("%.6f,%.6f", longitude, latitude);               /* return: lon, lat */
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the read order in CGPSPoint(Parcel).
        parcel.writeLong(time);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
        parcel.writeDouble(speed);
        parcel.writeDouble(distance);
        parcel.writeParcelable(app, i);
    }

    /**
     * constructor with parcel
     */
    public CGPSPoint(Parcel parcel) {
        time = parcel.readLong();
        latitude = parcel.readDouble();         /* degree */
        longitude = parcel.readDouble();        /* degree */
        altitude = parcel.readDouble();         /* meter */
        speed = parcel.readDouble();
        distance = parcel.readDouble();
        app = parcel.readParcelable(Myapp.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public CGPSPoint createFromParcel(Parcel parcel) {
            return new CGPSPoint(parcel);
        }

        @Override
        public CGPSPoint[] newArray(int size) {
            return new CGPSPoint[size];
        }

    };
}
