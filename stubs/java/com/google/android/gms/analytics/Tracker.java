// Stand-in for a Google Analytics tracker.
package com.google.android.gms.analytics;

public class Tracker {
    final String trackingId;
    boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        // Only records the flag, unlike Google Analytics, which then sends screen views.
        autoActivityTracking = enabled;
    }
}
