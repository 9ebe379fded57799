// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Product details listener: a(result, details).
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void a(g result, List<l> details);
}
