// Stand-in for Google Analytics' entry point (the analytics service's API is not served): one per process, it
// makes trackers from their xml settings and logs the activity sessions it is told of.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(mContext, configResId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i("GAv4", "Activity started: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i("GAv4", "Activity stopped: " + activity.getClass().getName());
    }
}
