package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerlite.R;

/**
 * GPS Point Ex contains the latest position status of GPS.
 */
public class GPSPointEx  implements Parcelable {

    /**
     * Not written to the parcel, so it is null after unparcelling. Call setContext before
     * getAccuracy, or before getLatLng when no position is set.
     */
    Context context = null;
    CGPSPoint point;
    /**
     * Separate from point.altitude. getAccuracy uses this field and getAltitude uses the point.
     */
    public float accuracy = 0;    /* accuracy in Meters*/
    double speed = 0;
    double maxSpeed = 0;
    double distance = 0;           /* km */
    /**
     * Each has* flag decides whether its getter returns the value or "---".
     */
    boolean hasAccuracy;
    boolean hasLatLng;
    boolean hasLongitude;
    boolean hasAltitude;
    boolean hasSpeed;
    boolean hasMaxSpeed;
    boolean hasDistance;

    public GPSPointEx(Context c) {
        context = c;
        point = new CGPSPoint(c);
        reset();
    }


    public void setContext(Context c) {
        context = c;
    }


    /* get accuracy */
    public String getAccuracy() {
        if (hasAccuracy == false)
            return "---";
        else
        {
            // Shows the accuracy in whole metres or feet.
            return point.formatHeight(accuracy,context);
        }
    }

    /**
     * Get altitude
     */
    public String getAltitude() {
        if (hasAltitude == false)
            return "---";
        else
            return point.formatAltitude();
    }

    /**
     * get Speed
     * @return String
     */
    public String getSpeed() {
        if (hasSpeed == false)
            return "---";
        else
            return point.formatSpeedMs(speed);
    }

    /**
     * get distance
     * @return String
     */
    public String getDistance() {
        if (hasDistance == false)
            return "---";
        else
            return point.formatDistance(distance);
    }

    /**
     * get latitude
     *
     * @return String
     */
    public String getLatLng() {
        // Returns only the latitude text. The longitude comes from getLongitude.
        if (hasLatLng == false)
            return context.getString(R.string.LATLNG_SHORT);
        else
            return point.formatLatitudeDisplay();
    }

    /**
     * get longitude
     *
     * @return String
     */
    public String getLongitude() {
        if (hasLongitude == false)
            return "---";
        else
            return point.formatLongitudeDisplay();
    }

    /**
     * get max speed
     */
    public String getMaxSpeed() {
        if (hasMaxSpeed == false)
            return "---";
        else
            return point.formatSpeedMs(maxSpeed);
    }


    /**
     * set accuracy in meter
     *
     * @param acc accuracy
     */
    public void setAccuracy(float acc) {
        accuracy = acc;
        hasAccuracy = true;
    }

    /**
     * set speed in meter/s
     *
     * @param spd speed
     */
    public void setSpeed(double spd) {
        speed = spd;
        hasSpeed = true;


    }

    /**
     * set distance in km
     * @param dst distance
     */
    public void setDistance(double dst) {
        // formatDistance treats this value as km.
        distance = dst;
        hasDistance = true;
    }


    /**
     * set lat, long, alt
     *
     * @param lat latitude
     * @param lng longitude
     * @param alt altitude
     */
    public void setPoint(double lat, double lng, double alt) {
        // Does not set hasAccuracy. Accuracy is set only through setAccuracy.
        point.latitude = lat;
        point.longitude = lng;
        point.altitude = alt;
        hasLatLng = true;
        hasLongitude = true;
        hasAltitude = true;
    }

    /**
     * update max speed if current speed is faster.
     *
     * @param spd speed in meter/s
     */
    public void updateMaxSpeed(double spd) {
        // The flag is set even when spd is not higher, so a first call with 0 shows 0.
        if (spd > maxSpeed) {
            maxSpeed = spd;
        }
        hasMaxSpeed = true;
    }


    /**
     * point and context are kept. The point's last coordinates remain but are hidden by the
     * cleared flags.
     */
    public void reset() {
        accuracy = 0;
        speed = 0;
        maxSpeed = 0;
        distance = 0;
        hasLatLng = false;
        hasLongitude = false;
        hasAltitude = false;
        hasSpeed = false;
        hasMaxSpeed = false;
        hasDistance = false;
        hasAccuracy = false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the read order in GPSPointEx(Parcel).
        parcel.writeFloat(accuracy);
        parcel.writeDouble(speed);
        parcel.writeDouble(maxSpeed);
        parcel.writeDouble(distance);
        parcel.writeInt(hasLatLng ? 1 : 0);
        parcel.writeInt(hasLongitude ? 1 : 0);
        parcel.writeInt(hasAltitude ? 1 : 0);
        parcel.writeInt(hasSpeed ? 1 : 0);
        parcel.writeInt(hasMaxSpeed ? 1 : 0);
        parcel.writeInt(hasDistance ? 1 : 0);
        parcel.writeInt(hasAccuracy ? 1 : 0);
        parcel.writeParcelable(point, i);
    }

    /**
     * constructor with parcel
     */
    public GPSPointEx(Parcel parcel) {
        accuracy = parcel.readFloat();
        speed = parcel.readDouble();
        maxSpeed = parcel.readDouble();
        distance = parcel.readDouble();
        hasLatLng = parcel.readInt() == 1 ? true : false;
        hasLongitude = parcel.readInt() == 1 ? true : false;
        hasAltitude = parcel.readInt() == 1 ? true : false;
        hasSpeed = parcel.readInt() == 1 ? true : false;
        hasMaxSpeed = parcel.readInt() == 1 ? true : false;
        hasDistance = parcel.readInt() == 1 ? true : false;
        hasAccuracy = parcel.readInt() == 1 ? true : false;
        point = parcel.readParcelable(CGPSPoint.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public GPSPointEx createFromParcel(Parcel parcel) {
            return new GPSPointEx(parcel);
        }

        @Override
        public GPSPointEx[] newArray(int size) {
            return new GPSPointEx[size];
        }

    };
}
