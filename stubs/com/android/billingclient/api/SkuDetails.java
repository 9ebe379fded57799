// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Plain names as MainActivity calls them.
// Product details; the same object as the short-named details l. The stand-in knows no price ("").
package com.android.billingclient.api;

public class SkuDetails extends l {
    SkuDetails(String sku) {
        super(sku, "");
    }

    public String getSku() {
        return c();
    }

    public String getPrice() {
        return b();
    }
}
