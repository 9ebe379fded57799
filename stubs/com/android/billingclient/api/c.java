// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Short names as the callers write them (Activity_about).
// The billing client: connecting succeeds, product details come back for the asked skus, purchase
// queries return none, and a purchase flow ends without a purchase (USER_CANCELED, no purchases).
// Only a test's own call (recordPurchaseForTest) records a purchase, which later queries return.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    /** Purchases recorded by tests; shared by every client. */
    static final List<Purchase> recorded = new ArrayList<>();

    boolean ready;
    k purchasesListener;

    public static a_2 d(Context context) {
        return new a_2();
    }

    public static class a_2 {
        k listener;

        public a_2 c(k listener) {
            this.listener = listener;
            return this;
        }

        public a_2 b() {
            return this;
        }

        public c a() {
            c client = new c();
            client.purchasesListener = listener;
            return client;
        }
    }

    public void g(e listener) {
        ready = true;
        listener.b(new BillingResult(OK));
    }

    public boolean b() {
        return ready;
    }

    public void f(m params, n listener) {
        listener.a(new BillingResult(OK), new ArrayList<l>(details(params)));
    }

    public Purchase.PurchasesResult e(String type) {
        return new Purchase.PurchasesResult();
    }

    public g c(Activity activity, f params) {
        BillingResult result = new BillingResult(USER_CANCELED);
        if (purchasesListener != null) {
            purchasesListener.b(result, null);
        }
        return result;
    }

    public void a(com.android.billingclient.api.a_2 params, b_2 listener) {
        listener.a(acknowledge(params.token));
    }

    static List<SkuDetails> details(m params) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        return list;
    }

    /**
     * Nothing is sent to any service: only the first recorded purchase with a matching token is
     * flagged as acknowledged, and any other token gives ITEM_NOT_OWNED.
     */
    static BillingResult acknowledge(String token) {
        for (Purchase p : recorded) {
            if (p.token.equals(token)) {
                p.acknowledged = true;
                return new BillingResult(OK);
            }
        }
        return new BillingResult(ITEM_NOT_OWNED);
    }

    /** For tests only: records a purchase of sku, so that later purchase queries return it. */
    public static void recordPurchaseForTest(String sku) {
        recorded.add(new Purchase(sku, "test-token-" + sku));
    }

    /** For tests only: forgets the purchases recorded by recordPurchaseForTest. */
    public static void clearPurchasesForTest() {
        recorded.clear();
    }
}
