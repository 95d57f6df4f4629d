// Stand-in for the crash-reporting service's agent (the served agent has no init): it records the app key it
// is started with and reports nothing.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {

    private static String sAppKey;

    private Crittercism() {
    }

    public static void init(Context context, String appKey) {
        sAppKey = appKey;
        Log.i("Crittercism", "Crash reporting stand-in started for " + context.getPackageName() + " with key " + sAppKey);
    }
}
