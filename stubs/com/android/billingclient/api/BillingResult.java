// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Plain names as MainActivity calls them.
// A billing result; the same object as the short-named result g.
package com.android.billingclient.api;

public class BillingResult extends g {
    BillingResult(int code) {
        super(code);
    }

    public int getResponseCode() {
        return a();
    }
}
