// Stand-in for Crashlytics (not served here): its log lines go to android.util.Log; no report is
// sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String LOG_TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
