// Stand-in for the Google Mobile Ads banner: a plain view that keeps the state the app gives it
// (unit id, size, loaded, paused, destroyed) and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        loaded = !destroyed;
    }

    /** Resumes the banner. */
    public void resume() {
        paused = false;
    }

    /** Pauses the banner. */
    public void pause() {
        paused = true;
    }

    /** Destroys the banner. */
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
