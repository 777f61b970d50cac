/*
 * Stand-in for the ad SDK, which can't be had here: an ad service, not rebuilt, with no network.
 * In a game the real SDK supplies this class; it is compiled for the build and tests only and left
 * out of the plug-in's jar.
 */
package io.renreria.sdk;

import android.app.Activity;
import android.util.Log;

/** What Interstitial and Rewarded share: loading, autoload, showing once, destroy. */
abstract class FullscreenAd {
    private BIDFullscreenLoadDelegate loadDelegate;
    private boolean autoload;
    private boolean loaded;
    private boolean destroyed;

    public void setAutoload(boolean autoload) {
        this.autoload = autoload;
        if (autoload) {
            load();
        }
    }

    public void setLoadDelegate(BIDFullscreenLoadDelegate loadDelegate) {
        this.loadDelegate = loadDelegate;
    }

    public void load() {
        if (destroyed) {
            return;
        }
        AdInfo adInfo = new AdInfo(RenreriaAds.NETWORK_ID);
        if (!RenreriaAds.started) {
            Log.d(RenreriaAds.TAG, getClass().getSimpleName() + " failed to load: the SDK is not started");
            if (loadDelegate != null) {
                loadDelegate.didFailToLoad(adInfo, new Error("the SDK is not started"));
            }
            return;
        }
        loaded = true;
        Log.d(RenreriaAds.TAG, getClass().getSimpleName() + " loaded");
        if (loadDelegate != null) {
            loadDelegate.didLoad(adInfo);
        }
    }

    public void showWithDelegate(Activity activity, BIDFullscreenDelegate delegate) {
        if (destroyed) {
            return;
        }
        AdInfo adInfo = new AdInfo(RenreriaAds.NETWORK_ID);
        if (activity.isFinishing()) {
            delegate.didFailToDisplayAd(adInfo, new Error("the activity is finishing"));
        } else if (!loaded) {
            delegate.allNetworksDidFailToDisplayAd();
        } else {
            loaded = false;
            Log.d(RenreriaAds.TAG, getClass().getSimpleName() + " shown");
            delegate.didDisplayAd(adInfo);
            rewardUser(delegate);
            delegate.didHideAd(adInfo);
            if (autoload) {
                load();
            }
        }
    }

    /** Called between display and hide; only a rewarded ad rewards. */
    void rewardUser(BIDFullscreenDelegate delegate) {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        loadDelegate = null;
    }
}
