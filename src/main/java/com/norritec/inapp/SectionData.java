/*
 * A Parcelable with no fields: it writes nothing and reads nothing, so every instance is rebuilt
 * as a fresh empty object.
 */
package com.norritec.inapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Section an in-app list entry belongs to (DemoData.section). It carries no values; nothing reads it.
 */
public class SectionData implements Parcelable {
    public SectionData() {
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Nothing is written, so createFromParcel reads nothing; if fields are ever added, both sides
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<SectionData> CREATOR = new Parcelable.Creator<SectionData>() {
        @Override
        public SectionData createFromParcel(Parcel in) {
            return new SectionData();
        }

        @Override
        public SectionData[] newArray(int size) {
            return new SectionData[size];
        }
    };
}
