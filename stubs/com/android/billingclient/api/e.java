// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Connection listener: a() disconnected, b(result) setup finished.
package com.android.billingclient.api;

public interface e {
    void a();

    void b(g result);
}
