// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Parameters of a purchase flow, built by f.b(): b(product details), a().
package com.android.billingclient.api;

public class f {
    l details;

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        final f params = new f();

        public a_2 b(l details) {
            params.details = details;
            return this;
        }

        public f a() {
            return params;
        }
    }
}
