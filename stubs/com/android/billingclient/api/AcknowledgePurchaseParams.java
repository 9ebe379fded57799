// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Plain names as MainActivity calls them.
// Parameters of a purchase acknowledgement; the same thing as the short-named a_2.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams extends a_2 {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.token = token;
            return this;
        }

        /**
         * Returns the params even when no token was set, unlike the library's build(), which
         * throws when the purchase token is missing.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
