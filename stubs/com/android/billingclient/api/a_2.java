// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Parameters of a purchase acknowledgement, built by a_2.b(): b(purchase token), a().
package com.android.billingclient.api;

public class a_2 {
    String token;

    public static a_3 b() {
        return new a_3();
    }

    public static class a_3 {
        final a_2 params = new a_2();

        public a_3 b(String token) {
            params.token = token;
            return this;
        }

        public a_2 a() {
            return params;
        }
    }
}
