// Stand-in for Google Analytics: logs the screen views that its trackers would send.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private final List<Tracker> trackers = new ArrayList<>();

    /**
     * Returns a fresh instance on each call, unlike the real GoogleAnalytics, which hands back one
     * shared singleton.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        report("start", activity);
    }

    public void reportActivityStop(Activity activity) {
        report("stop", activity);
    }

    private void report(String event, Activity activity) {
        for (Tracker tracker : trackers) {
            if (tracker.autoActivityTracking) {
                Log.i("GoogleAnalytics", tracker.trackingId + " screenview " + event + " " + activity.getClass().getName());
            }
        }
    }
}
