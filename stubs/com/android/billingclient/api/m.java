// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about, DemoData).
// Parameters of a product details query, built by m.c(): b(skus), c(type), a().
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class m {
    List<String> skus = new ArrayList<>();
    String type;

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        final m params = new m();

        public a_2 b(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public a_2 c(String type) {
            params.type = type;
            return this;
        }

        public m a() {
            return params;
        }
    }
}
