/*
 * Stand-in for the ad service's interstitial ad, under its shrunk name. No ad is ever
 * loaded, so a() is always false and callers go straight on.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private a_2 listener;

    public g(Context context) {
    }

    /** Sets the ad unit id; the stand-in keeps none. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Asks for an ad; the stand-in has none to give. */
    public void a(c_2 request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the ad; with none loaded there is nothing to show. */
    public void b() {
    }
}
