package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 1.x: hears the result of a purchase flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
