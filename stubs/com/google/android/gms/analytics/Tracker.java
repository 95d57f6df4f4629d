// Stand-in for Google Analytics' Tracker (the analytics service's API is not served): it takes its tracking id
// from the xml resource it was made with and logs each hit it is sent, with the current screen name.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Tracker {

    private final Map<String, String> mSettings = new HashMap<>();

    Tracker(Context context, int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null) {
                    mSettings.put(parser.getAttributeValue(null, "name"), parser.nextText());
                }
            }
        } catch (Exception e) {
            Log.e("GAv4", "Could not read the tracker settings", e);
        }
    }

    public void setScreenName(String screenName) {
        mSettings.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("&tid", mSettings.get("ga_trackingId"));
        if (mSettings.containsKey("&cd")) {
            params.put("&cd", mSettings.get("&cd"));
        }
        Log.i("GAv4", "Hit: " + params);
    }
}
