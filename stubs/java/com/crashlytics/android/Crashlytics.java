// Stand-in for Crashlytics (com.crashlytics.android): reported exceptions go to the log instead of a crash server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
