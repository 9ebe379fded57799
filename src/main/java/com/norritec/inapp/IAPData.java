/*
 * Carries the title, sku, description and purchased flag of one in-app product, and is Parcelable
 * so it can travel inside DemoData. The Parcel constructor reads the four fields in the same order
 * writeToParcel writes them, with purchased stored as 1 or 0.
 */
package com.norritec.inapp;

import android.os.Parcel;
import android.os.Parcelable;

public class IAPData implements Parcelable {
    public String title;
    public String sku;
    public String description;
    public boolean purchased;

    public IAPData(String title, String sku, String description,boolean purchased) {
        this.title = title;
        this.sku = sku;
        this.description = description;
        this.purchased = purchased;
    }

    /***
     * Parcelable related functions
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(title);
        out.writeString(sku);
        out.writeString(description);
        out.writeInt(purchased ? 1 : 0);
    }

    public static final Parcelable.Creator<IAPData> CREATOR
            = new Parcelable.Creator<IAPData>() {
        @Override
        public IAPData createFromParcel(Parcel in) {
            return new IAPData(in);
        }

        @Override
        public IAPData[] newArray(int size) {
            return new IAPData[size];
        }
    };

    public IAPData(Parcel in) {
        title = in.readString();
        sku = in.readString();
        description = in.readString();
        // Any stored value other than 1 reads back as false.
        purchased = (1 == in.readInt());

    }
}
