package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for the TalkingData analytics service: logs each item event with its values. */
public class TDGAItem {
    public static void onPurchase(String item, int count, double price) {
        Log.i("TalkingData", "onPurchase item=" + item + " count=" + count + " price=" + price);
    }

    public static void onUse(String item, int count) {
        Log.i("TalkingData", "onUse item=" + item + " count=" + count);
    }
}
