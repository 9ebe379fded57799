// Stand-in for the Google Play Billing library (com.android.billingclient.api): billing is not rebuilt,
// and this stand-in always answers unpaid. Plain names as MainActivity calls them.
// Parameters of a product details query; the same thing as the short-named m.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams extends m {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Does no check, unlike the library's build(), which throws when the sku type or the sku
         * list is unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
