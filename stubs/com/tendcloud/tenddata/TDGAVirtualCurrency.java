package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for the TalkingData analytics service: logs each reward with its values. */
public class TDGAVirtualCurrency {
    public static void onReward(double amount, String reason) {
        Log.i("TalkingData", "onReward amount=" + amount + " reason=" + reason);
    }
}
