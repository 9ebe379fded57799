// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// A billing result: a() is its response code (0 = OK).
package com.android.billingclient.api;

public class g {
    final int code;

    g(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
