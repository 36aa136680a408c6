// Stand-in for Google's banner ad view: a loaded banner is a plain solid box saying "Ad".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
    private String adUnitId;
    private AdSize adSize;

    public PublisherAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Keeps only the first size, whereas the real PublisherAdView can serve any of several sizes.
     */
    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
    }

    public void loadAd(PublisherAdRequest request) {
        request.send(getContext(), adUnitId, () -> {
            float density = getResources().getDisplayMetrics().density;
            setWidth((int) (adSize.width * density));
            setHeight((int) (adSize.height * density));
            setText("Ad");
            setTextColor(Color.WHITE);
            setBackgroundColor(Color.rgb(0x1a, 0x73, 0xe8));
        }, new AdListener() {
        });
    }
}
