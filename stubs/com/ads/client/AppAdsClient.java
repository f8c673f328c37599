/*
 * Stand-in for the ad server's client. It reaches no server: requestApps and requestAds answer
 * through the listener with the lists held here, which stay empty unless a test's own call adds
 * to them; reportClick sends nothing and only keeps the ids it was given.
 */
package com.ads.client;

import android.content.Context;

import com.ads.model.AdApp;
import com.ads.model.AppEntry;

import java.util.ArrayList;

public class AppAdsClient {
    public static final ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
    public static final ArrayList<AdApp> ads = new ArrayList<AdApp>();
    public static final ArrayList<String> reportedClicks = new ArrayList<String>();

    public interface Listener {
        void onAppsLoaded(String result, ArrayList<AppEntry> items, String lastVersion);

        void onAdsLoaded(String result, ArrayList<AdApp> items);

        void onCancelled(boolean tocancel);
    }

    private final Listener listener;

    public AppAdsClient(Context context, Listener listener) {
        this.listener = listener;
    }

    public void requestApps(String appId) {
        listener.onAppsLoaded("", new ArrayList<AppEntry>(apps), "");
    }

    public void requestAds(String appId) {
        listener.onAdsLoaded("", new ArrayList<AdApp>(ads));
    }

    public void reportClick(String appId, String adId, String placement) {
        reportedClicks.add(adId);
    }
}
