// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// A purchase: e() its skus, b() its state (1 = purchased), f() whether acknowledged, c() its token.
package com.android.billingclient.api;

import java.util.ArrayList;

public class j {
    final ArrayList<String> skus = new ArrayList<>();
    final int state;
    final String token;
    boolean acknowledged;

    j(String sku, int state, String token) {
        skus.add(sku);
        this.state = state;
        this.token = token;
    }

    public ArrayList<String> e() {
        return skus;
    }

    public int b() {
        return state;
    }

    public boolean f() {
        return acknowledged;
    }

    public String c() {
        return token;
    }
}
