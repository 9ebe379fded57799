/*
 * Holds the slot layout in two fixed-size arrays that start at defaults. They can be replaced from
 * the pref preferences, written back to them, and passed between screens as a Parcel.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Layout of the GPS readouts on the main screen: the item code shown in each of the 6 slots
 * (0 duration, 1 satellite, 2 latitude/longitude, 3 altitude, 4 accuracy, 5 speed, 6 total distance,
 * 7 max speed) and whether each of the 3 rows is visible. Kept in the "pref" preferences.
 */
public class GPSShowItemsData implements Parcelable {
    public int[] gpsItems = new int[6];
    public boolean[] gpsLines = new boolean[3];

    /**
     * defaults: slots show the first items 0..5, all rows visible
     */
    public GPSShowItemsData(Context context) {
        for (int i = 0; i < 6; i++) gpsItems[i] = i;
        for (int j = 0; j < 3; j++) gpsLines[j] = true;
    }

    public void loadFromPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Keys are GpsItem0..GpsItem5 and GpsLine0..GpsLine2. A missing key gives the slot's own
        // index or a visible row, the same as the constructor.
        for (int i = 0; i < 6; i++) gpsItems[i] = pref.getInt("GpsItem" + i, i);
        for (int j = 0; j < 3; j++) gpsLines[j] = pref.getBoolean("GpsLine" + j, true);
    }

    public void saveToPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < 6; i++) editor.putInt("GpsItem" + i, gpsItems[i]);
        for (int j = 0; j < 3; j++) editor.putBoolean("GpsLine" + j, gpsLines[j]);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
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
        out.writeIntArray(gpsItems);
        out.writeBooleanArray(gpsLines);
    }

    public GPSShowItemsData(Parcel in) {
        // The arrays already have lengths 6 and 3 from their initializers. The read must find the
        // same lengths in the parcel or Parcel throws, and the order matches writeToParcel.
        in.readIntArray(gpsItems);
        in.readBooleanArray(gpsLines);
    }

    public static final Parcelable.Creator<GPSShowItemsData> CREATOR = new Parcelable.Creator<GPSShowItemsData>() {
        @Override
        public GPSShowItemsData createFromParcel(Parcel in) {
            return new GPSShowItemsData(in);
        }

        @Override
        public GPSShowItemsData[] newArray(int size) {
            return new GPSShowItemsData[size];
        }
    };
}
