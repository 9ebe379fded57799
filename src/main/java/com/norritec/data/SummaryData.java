/*
 * Carries one session between the database and the screens. reset sets every field to the empty
 * state, and each constructor except the Parcel one starts from it, so any field a constructor
 * does not set keeps that default. The formatting methods turn startTimeMs, distance, duration,
 * avgSpeed and the elevations into text, using CGPSPoint and DistanceFormat for the user's units.
 * As a Parcelable it is passed whole between screens, including the place names that are not
 * stored.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerlite.Myapp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of table summary: a recorded session. Field units follow the columns: duration in s,
 * distance in km, avgSpeed in km/h, elevation in m, startTimeMs in milliseconds since 1970.
 * startPlaceName/endPlaceName are not stored; SummaryDao resolves them from the place table.
 */
public class SummaryData implements Parcelable {
    public int id;
    public long startTimeMs;
    public double duration;
    public double distance;
    public double avgSpeed;
    public double elevationGain;
    public double elevationLoss;
    public double calorie;
    public int sportType;
    public String gmap;
    public String note;
    public String gmapL;
    public boolean hasNmea;
    public int workoutSize;
    public int nmeaSize;
    public long placeIdStart;
    public long placeIdEnd;
    public String startPlaceName;
    public String endPlaceName;
    public boolean complete;

    /**
     * default values, id -1 = no summary
     */
    public SummaryData(Context ctx) {
        // Starts from the reset state; the context is not read.
        reset();
    }

    /**
     * a new session starting at startTimeMs
     */
    public SummaryData(long startTimeMs) {
        reset();
        // Everything but the start time keeps the reset values, so id stays -1 until setId is
        // called.
        this.startTimeMs = startTimeMs;
    }

    /**
     * a row read from table summary. The STARTTIME text is the same value as startTimeMs, which
     * getStartTimeString formats again. Rows read here are complete unless the caller reads COMPLETE.
     */
    public SummaryData(int id, String startTime, long startTimeMs, double duration, double distance, double avgSpeed,
                       double elevationGain, double elevationLoss, double calorie, int sportType, String gmap,
                       String note, String gmapL, boolean hasNmea, int workoutSize, int nmeaSize) {
        reset();
        this.id = id;
        this.startTimeMs = startTimeMs;
        this.duration = duration;
        this.distance = distance;
        this.avgSpeed = avgSpeed;
        this.elevationGain = elevationGain;
        this.elevationLoss = elevationLoss;
        this.calorie = calorie;
        this.sportType = sportType;
        // A null text column becomes an empty string, so callers can use these three fields
        // without a null check.
        this.gmap = (gmap == null) ? "" : gmap;
        this.note = (note == null) ? "" : note;
        this.gmapL = (gmapL == null) ? "" : gmapL;
        this.hasNmea = hasNmea;
        this.workoutSize = workoutSize;
        this.nmeaSize = nmeaSize;
        // Place ids and names keep their reset values here.
        this.complete = true;
    }

    public void reset() {
        // -1 marks no id, no sport type and no place.
        id = -1;
        startTimeMs = 0;
        duration = 0;
        distance = 0;
        avgSpeed = 0;
        elevationGain = 0;
        elevationLoss = 0;
        calorie = 0;
        sportType = -1;
        gmap = "";
        note = "";
        gmapL = "";
        hasNmea = false;
        workoutSize = 0;
        nmeaSize = 0;
        placeIdStart = -1;
        placeIdEnd = -1;
        startPlaceName = "";
        endPlaceName = "";
        complete = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * STARTTIME column text, yyyyMMddHHmmss
     */
    public String getStartTimeString() {
        // Locale.US keeps the digits Western whatever the device locale; the time zone is the
        // device default.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(startTimeMs));
    }

    /**
     * start date in the user's date format
     */
    public String getDateString(Context ctx) {
        // getDateFormat follows the device's short date setting and has no time part.
        return android.text.format.DateFormat.getDateFormat(ctx).format(new Date(startTimeMs));
    }

    /**
     * start date and time in the user's date and time format
     */
    public String formatStartTime(Context ctx) {
        return getDateString(ctx) + " " + android.text.format.DateFormat.getTimeFormat(ctx).format(new Date(startTimeMs));
    }

    /**
     * start date and time, yyyy-MM-dd HH:mm:ss
     */
    public String getDateTimeString() {
        // Uses the default locale and time zone, unlike getStartTimeString, which fixes the
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTimeMs));
    }

    // the session title is its start time
    public String getTitle() {
        return getDateTimeString();
    }

    public String getTitle(Context ctx) {
        // This version uses the user's date and time format instead.
        return formatStartTime(ctx);
    }

    public String getDistanceString(Context ctx, boolean attach_unit) {
        return DistanceFormat.formatDistance(ctx, distance, attach_unit);
    }

    public String getDurationString() {
        return DistanceFormat.formatDuration(duration);
    }

    /**
     * average speed in km/h, mile/h or knots
     */
    public String getSpeedString(Context ctx, boolean attach_unit) {
        // A throwaway CGPSPoint is used only for its speed formatting and unit text.
        CGPSPoint pt = new CGPSPoint(ctx);
        pt.speed = avgSpeed;
        return attach_unit ? pt.formatSpeed() + " " + pt.getSpeedUnit(ctx) : pt.formatSpeed();
    }

    /**
     * time per km, mile or nautical mile, m:ss
     */
    public String getPaceString(Context ctx, boolean attach_unit) {
        CGPSPoint pt = new CGPSPoint(ctx);
        Myapp app = (Myapp) ctx.getApplicationContext();
        // km to mile or nautical mile, the factors of DistanceFormat
        double dist = distance * (app.isMetric() ? 1.0 : (app.isImperial() ? 0.621371 : 0.539956803));
        String pace = "---";
        // With no distance the pace stays ---, which avoids dividing by zero.
        if (dist > 0) {
            // Seconds per unit are cut to whole seconds. Example: 5 km in 1500 s gives 300, shown
            // as 5:00. In imperial units 5 km is 3.106855 mi, and 1500 / 3.106855 = 482.8, cut to
            // 482, shown as 8:02.
            int sec = (int) (duration / dist);
            pace = String.format("%d:%02d", sec / 60, sec % 60);
        }
        return attach_unit ? pace + " /" + pt.getDistanceUnit(ctx) : pace;
    }

    public String getElevationGainString(Context ctx, boolean attach_unit) {
        return formatElevation(ctx, elevationGain, attach_unit);
    }

    public String getElevationLossString(Context ctx, boolean attach_unit) {
        return formatElevation(ctx, elevationLoss, attach_unit);
    }

    String formatElevation(Context ctx, double elevation, boolean attach_unit) {
        CGPSPoint pt = new CGPSPoint(ctx);
        pt.altitude = elevation;
        // Gain and loss share this method, so both use CGPSPoint's altitude format and unit.
        return attach_unit ? pt.formatAltitude() + " " + pt.getAltitudeUnit(ctx) : pt.formatAltitude();
    }

    /**
     * distance in meters, for TCX <DistanceMeters>
     */
    public String getDistanceMeters(Context ctx) {
        // distance holds km, so 5.2345 km gives 5234.5; Locale.US keeps a dot as the decimal mark.
        return String.format(Locale.US, "%.1f", distance * 1000);
    }

    /***
     * Parcelable related functions
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match SummaryData(Parcel).
        out.writeInt(id);
        out.writeLong(startTimeMs);
        out.writeDouble(duration);
        out.writeDouble(distance);
        out.writeDouble(avgSpeed);
        out.writeDouble(elevationGain);
        out.writeDouble(elevationLoss);
        out.writeDouble(calorie);
        out.writeInt(sportType);
        out.writeString(gmap);
        out.writeString(note);
        out.writeString(gmapL);
        // Booleans go as ints 1 and 0 and are read back by comparing with 1.
        out.writeInt(hasNmea ? 1 : 0);
        out.writeInt(workoutSize);
        out.writeInt(nmeaSize);
        out.writeLong(placeIdStart);
        out.writeLong(placeIdEnd);
        // The place names travel too, although the table does not store them, so a receiving
        // screen gets the names resolved earlier.
        out.writeString(startPlaceName);
        out.writeString(endPlaceName);
        out.writeInt(complete ? 1 : 0);
    }

    public SummaryData(Parcel in) {
        id = in.readInt();
        startTimeMs = in.readLong();
        duration = in.readDouble();
        distance = in.readDouble();
        avgSpeed = in.readDouble();
        elevationGain = in.readDouble();
        elevationLoss = in.readDouble();
        calorie = in.readDouble();
        sportType = in.readInt();
        gmap = in.readString();
        note = in.readString();
        gmapL = in.readString();
        // Each read takes the next value, so a read added, dropped or moved here shifts every
        // later field.
        hasNmea = (in.readInt() == 1);
        workoutSize = in.readInt();
        nmeaSize = in.readInt();
        placeIdStart = in.readLong();
        placeIdEnd = in.readLong();
        startPlaceName = in.readString();
        endPlaceName = in.readString();
        complete = (in.readInt() == 1);
    }

    /**
     * Android uses this Creator to rebuild the object from a parcel, for example when it is read
     * back from intent extras.
     */
    public static final Parcelable.Creator<SummaryData> CREATOR = new Parcelable.Creator<SummaryData>() {
        @Override
        public SummaryData createFromParcel(Parcel in) {
            return new SummaryData(in);
        }

        @Override
        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };
}
