package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 1.x: hears the store's answer to a SKU details query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
