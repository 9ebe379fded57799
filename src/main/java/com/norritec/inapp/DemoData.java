/*
 * Holds the state of one entry in the in-app purchase list and passes it between Android
 * components as a Parcelable. Static helpers build the default entry list, collect its non-empty
 * skus, and mark entries purchased by matching the first string of each j element's e() list
 * against IAPData.sku through indexOfSku. An entry's purchase state lives in its IAPData object,
 * so setting it changes every holder of that object. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order and types.
 */
package com.norritec.inapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;
import java.util.List;

public class DemoData implements Parcelable {
    /**
     * Shared log tag for the purchase helpers; applyPurchases logs under it when it receives a
     * null list.
     */
    static public String purchaseLogTag = "iap";

    /***************************************************************************************************
     * parcelable object for this app
     ***************************************************************************************************/
    public int selectedIndex;
    public int groupId;
    public String title;
    public String subtitle;
    public String iconName;
    public String summary;
    public boolean visible;
    public int sortOrder;
    public String detail;
    public SectionData section;
    public IAPData iapData;
    public boolean active;
    public String tags[];
    public boolean expanded;
    public boolean locked;
    public boolean checked;
    public boolean selected;
    public boolean featured;
    public boolean trial;

    // constructors
    public DemoData() {
        // The defaults leave section, iapData and tags null and active false, so iapData must be
        // assigned, as createDefaultItems does, before indexOfSku or collectSkus reads the entry.
        groupId = 0;
        title = "";
        subtitle = "";
        iconName = "";
        summary = "";
        visible = false;
        sortOrder = 0;
        detail = "";
        expanded = false;
        locked = false;
        checked = false;
        selected = false;
        selectedIndex = -1;
        featured = false;
        trial = false;
    }

    /***************************************************************************************************
     * member functions
     ***************************************************************************************************/

    /**
     * return index of the last item whose sku matches the given sku
     *
     * @param list  item list
     * @param sku   sku to match
     * @return -1 if not found
     */
    static public int indexOfSku(ArrayList<DemoData> list, String sku) {
        int result = -1;

        // The scan never stops early, so with duplicate skus each later match overwrites the
        // earlier index. sku must be non-null because equals is called on it, and every entry
        // needs a non-null iapData.
        for (int i = 0; i < list.size(); i++) {
            if (sku.equals(list.get(i).iapData.sku)) {
                result = i;
            }
        }
        return result;
    }

    /***
     * find product details by sku
     * @param sku : sku
     * @param list : detail list
     * @return : matching product; the last entry if none matches, null if the list is empty
     */
    static public l findProductDetails(String sku, List<l> list) {
        l result = null;
        // Each entry's c() is compared with sku. result keeps the last entry read, and that entry
        // is what falls through when nothing matches.
        for (int i = 0; i < list.size(); i++) {
            result = list.get(i);
            if (result.c().equals(sku)) {
                return result;
            }
        }
        return result;
    }

    static public ArrayList<DemoData> createDefaultItems(Context context) {
        // Builds one entry whose IAPData starts unpurchased and which is flagged featured. Its
        // title and description come from the given context's string resources.
        String[] SKUS = {"sku_gpslogger_unlock"};
        ArrayList<DemoData> list = new ArrayList<DemoData>();
        IAPData iapData1 = new IAPData(context.getString(R.string.unlock_pro_feature), SKUS[0], context.getString(R.string.thanks_for_buying2), false);
        DemoData data1 = new DemoData();
        data1.iapData = iapData1;
        data1.featured = true;
        list.add(data1);

        return list;
    }

    /***
     * generate a list of the non-empty skus
     * @param list : demodata list
     * @return : sku list
     */
    static public List<String> collectSkus(ArrayList<DemoData> list) {
        // Entries with an empty sku are skipped; for example, skus "a" and "" give ["a"]. Every
        // entry needs a non-null iapData and sku.
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            DemoData data = list.get(i);
            if (0 != data.iapData.sku.length()) {
                result.add(data.iapData.sku);
            }
        }
        return result;
    }

    /***
     * Mark the items of the demodata list that appear in the purchase list as purchased
     * @param list : demodata list
     * @param m_purchaseList : purchase list
     */
    static public void applyPurchases(ArrayList<DemoData> list, List<? extends j> m_purchaseList) {
        if (m_purchaseList == null) {
            Log.d(purchaseLogTag, "set_buy: m_purchaseList=null");
            return;
        }

        // Only the first string of each element's e() list is used. Elements with an empty e()
        // list are passed over, and strings that match no entry leave the list unchanged.
        for (int i = 0; i < m_purchaseList.size(); i++) {
            j purchase_item = m_purchaseList.get(i);
            ArrayList<String> skus = purchase_item.e();
            if (0 != skus.size()) {
                String sku = skus.get(0);
                int index = indexOfSku(list, sku);
                if (index != -1) {
                    DemoData app = list.get(index);
                    final IAPData iapData = app.iapData;
                    // The flag is set on the IAPData object the entry already holds, so it is
                    // visible wherever that object is shared; list.set then puts the same entry
                    // back at its index.
                    iapData.purchased = true;
                    list.set(index, app);
                }
            }
        }
    }


    /**
     * ********************************************************************************************
     * Parcelable related functions
     * ********************************************************************************************
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // This write order must mirror the reads in DemoData(Parcel) exactly, and booleans are
        // stored as 1 or 0. Moving one field on either side shifts every later value.
        out.writeInt(selectedIndex);
        out.writeInt(groupId);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(summary);
        out.writeString(detail);
        out.writeString(iconName);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(sortOrder);
        // The nested Parcelables are written with the same flags i and read back with their own
        // class loaders.
        out.writeParcelable(section, i);
        out.writeParcelable(iapData, i);
        out.writeInt(active ? 1 : 0);
        out.writeInt(expanded ? 1 : 0);
        out.writeInt(locked ? 1 : 0);
        out.writeInt(checked ? 1 : 0);
        out.writeInt(selected ? 1 : 0);
        out.writeStringArray(tags);
        out.writeInt(featured ? 1 : 0);
        out.writeInt(trial ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a DemoData from a Parcel; newArray
     * supplies typed arrays.
     */
    public static final Parcelable.Creator<DemoData> CREATOR
            = new Parcelable.Creator<DemoData>() {
        @Override
        public DemoData createFromParcel(Parcel in) {
            return new DemoData(in);
        }

        @Override
        public DemoData[] newArray(int size) {
            return new DemoData[size];
        }
    };

    /*
	Constructor with Parcel object
	 */
    public DemoData(Parcel in) {
        // The reads follow writeToParcel field for field. A boolean comes back true only when the
        // stored int is 1.
        selectedIndex = in.readInt();
        groupId = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        summary = in.readString();
        detail = in.readString();
        iconName = in.readString();
        visible = (in.readInt() == 1);
        sortOrder = in.readInt();
        section = in.readParcelable(SectionData.class.getClassLoader());
        iapData = in.readParcelable(IAPData.class.getClassLoader());
        active = (in.readInt() == 1);
        expanded = (in.readInt() == 1);
        locked = (in.readInt() == 1);
        checked = (in.readInt() == 1);
        selected = (in.readInt() == 1);
        tags = in.createStringArray();
        featured = (1 == in.readInt());
        trial = (1 == in.readInt());
    }
}
