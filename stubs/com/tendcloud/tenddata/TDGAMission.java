package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for the TalkingData analytics service: logs each mission event with its values. */
public class TDGAMission {
    public static void onBegin(String missionId) {
        Log.i("TalkingData", "onBegin mission=" + missionId);
    }

    public static void onCompleted(String missionId) {
        Log.i("TalkingData", "onCompleted mission=" + missionId);
    }

    public static void onFailed(String missionId, String cause) {
        Log.i("TalkingData", "onFailed mission=" + missionId + " cause=" + cause);
    }
}
