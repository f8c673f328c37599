/*
 * Stand-in for the ad service's interstitial ad. No ad is ever loaded, so isLoaded() is
 * always false and callers go straight on.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id; the stand-in keeps none. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        // Kept but never called; the real ad calls onAdClosed.
        this.listener = listener;
    }

    /** Asks for an ad; the stand-in has none to give. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad; with none loaded there is nothing to show. */
    public void show() {
    }
}
