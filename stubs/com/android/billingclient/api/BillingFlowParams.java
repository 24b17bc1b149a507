/*
 * Holds the flow's fields in package-private fields with no getters, unlike Play Billing, whose
 * BillingFlowParams exposes getters such as getSku.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

/** Stand-in for Play Billing 1.x: what a purchase flow is to sell. */
public class BillingFlowParams {
    String sku;
    String developerPayload;
    String skuType;
    ArrayList<String> oldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
