// Stand-in for the Google Mobile Ads interstitial: loaded after loadAd; showing it shows no ad
// and ends at once as closed, telling its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which is used up and closes at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
