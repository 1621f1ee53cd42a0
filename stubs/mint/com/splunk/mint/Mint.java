/*
 * Stand-in for the crash and event reporting SDK that Analytics reports to, which no registry
 * serves. It is compiled with the app and only logs what it is given; nothing is sent anywhere.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    public static void logException(Exception e) {
        Log.d(TAG, "exception", e);
    }
}
