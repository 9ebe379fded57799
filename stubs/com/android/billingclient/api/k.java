// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Purchases-updated listener: b(result, purchases).
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void b(g result, List<j> purchases);
}
