package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x: hears when the store connection is set up or lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
