// Stand-in for Google's interstitial ad: a shown ad is a plain full-screen placeholder saying "Ad".
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        request.send(context, adUnitId, () -> loaded = true, adListener);
    }

    /**
     * Shows a Dialog on the given context, whereas the real SDK starts its own full-screen ad
     * activity.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            TextView ad = new TextView(context);
            ad.setText("Ad");
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(ad);
            dialog.show();
        }
    }
}
