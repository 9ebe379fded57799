// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Product details: c() the sku, b() the price.
package com.android.billingclient.api;

public class l {
    final String sku;
    final String price;

    l(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String c() {
        return sku;
    }

    public String b() {
        return price;
    }
}
