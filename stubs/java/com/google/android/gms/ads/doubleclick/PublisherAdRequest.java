// Stand-in for Google's ad request: a stand-in network loads it a moment later when online, else fails (2).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class PublisherAdRequest {
    /**
     * Succeeds or fails by connectivity alone after a fixed 100 ms, unlike the real SDK's network
     * fetch.
     */
    void send(Context context, String adUnitId, Runnable loaded, AdListener listener) {
        Log.i("Ads", "load " + adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                loaded.run();
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(2);
            }
        }, 100);
    }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
