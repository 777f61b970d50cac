/*
 * Stand-in for the ad SDK, which can't be had here: an ad service, not rebuilt, with no network.
 * In a game the real SDK supplies this class; it is compiled for the build and tests only and left
 * out of the plug-in's jar.
 */
package io.renreria.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class BannerView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdFormat format;
    private BIDBannerViewDelegate delegate;
    private Runnable autoRefresh;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.adViewClicked(BannerView.this, new AdInfo(RenreriaAds.NETWORK_ID));
                }
            }
        });
    }

    public BannerView banner(AdFormat format) {
        this.format = format;
        return this;
    }

    public void setBannerViewDelegate(BIDBannerViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void refreshAd() {
        if (destroyed) {
            return;
        }
        AdInfo adInfo = new AdInfo(RenreriaAds.NETWORK_ID);
        if (!RenreriaAds.started) {
            Log.d(RenreriaAds.TAG, format + " failed: the SDK is not started");
            if (delegate != null) {
                delegate.adViewDidFailToDisplayAd(this, adInfo, new Error("the SDK is not started"));
            }
            return;
        }
        Log.d(RenreriaAds.TAG, format + " loaded");
        if (delegate != null) {
            delegate.adViewDidLoadAd(this, adInfo);
            delegate.adViewDidDisplayAd(this, adInfo);
        }
    }

    public void startAutoRefresh(double seconds) {
        stopAutoRefresh();
        if (destroyed) {
            return;
        }
        autoRefresh = new Runnable() {
            @Override
            public void run() {
                refreshAd();
                mainHandler.postDelayed(this, (long) (seconds * 1000));
            }
        };
        autoRefresh.run();
    }

    public void stopAutoRefresh() {
        if (autoRefresh != null) {
            mainHandler.removeCallbacks(autoRefresh);
            autoRefresh = null;
        }
    }

    public void destroy() {
        stopAutoRefresh();
        destroyed = true;
        delegate = null;
    }
}
