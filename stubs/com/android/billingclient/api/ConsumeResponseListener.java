package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x: hears the store's answer to a consume. */
public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
