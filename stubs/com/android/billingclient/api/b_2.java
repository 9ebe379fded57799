// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Acknowledgement listener: a(result).
package com.android.billingclient.api;

public interface b_2 {
    void a(g result);
}
