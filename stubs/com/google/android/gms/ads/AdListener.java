// Stand-in for the Google Mobile Ads listener: onAdClosed() is called when a shown interstitial
// closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown interstitial is closed. */
    public void onAdClosed() {
    }
}
