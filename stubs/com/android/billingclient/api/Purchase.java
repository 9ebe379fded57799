// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Plain names as MainActivity calls them.
// A purchase; the same object as the short-named purchase j. Only a test's own call
// (c.recordPurchaseForTest) makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase extends j {
    Purchase(String sku, String token) {
        super(sku, 1, token);
    }

    public ArrayList<String> getSkus() {
        return e();
    }

    public int getPurchaseState() {
        return b();
    }

    public boolean isAcknowledged() {
        return f();
    }

    public String getPurchaseToken() {
        return c();
    }

    /** Answer of a purchase query: the purchases recorded so far (none unless a test recorded one). */
    public static class PurchasesResult {
        /**
         * Copies every recorded purchase at construction, whatever type was queried, and carries
         * no response code.
         */
        final List<Purchase> list = new ArrayList<>(c.recorded);

        public List<Purchase> getPurchasesList() {
            return list;
        }

        public List<j> a() {
            return new ArrayList<j>(list);
        }
    }
}
