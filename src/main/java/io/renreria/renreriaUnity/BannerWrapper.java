/*
 * Wraps one ad banner view with a caller-supplied identifier, an ad format fixed at construction
 * from a size string, and flags recording whether it is showing and in which refresh mode. show
 * and showWithAutoRefresh set those flags, and refreshBanner and setInterval later read them to
 * reload in the matching way. setBannerViewDelegate builds a delegate that forwards load, display,
 * failure and click events to a listener on a background task, each tagged with this wrapper's
 * identifier. The layout params are only stored here, so the view can be placed again later with
 * the same params.
 */
package io.renreria.renreriaUnity;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import io.renreria.sdk.AdFormat;
import io.renreria.sdk.AdInfo;
import io.renreria.sdk.BIDBannerViewDelegate;
import io.renreria.sdk.BannerView;

public class BannerWrapper {
    private final BannerView bannerView;
    private final String identifier;
    /**
     * Replaced on every setBannerViewDelegate call; the view gets the new one through a UI-thread
     * post.
     */
    private BIDBannerViewDelegate bidBannerViewDelegate;
    private ViewGroup.LayoutParams layoutParams;

    private Boolean isAutoRefresh = false;
    private Boolean isShowing = false;

    /**
     * Passed unchanged to startAutoRefresh; its unit is whatever BannerView expects.
     */
    private Double refreshInterval = 30.0d;

    /**
     * The size string only picks the ad format: "728x90" and "300x250" map to their formats, and
     * "320x50" or any other string falls through to 320x50. A null bannerSize throws
     * NullPointerException from the String switch, leaving the final bannerView unassigned.
     */
    public BannerWrapper(Activity activity, String identifier, String bannerSize) {
        this.identifier = identifier;
        switch (bannerSize) {
            case "728x90":
                bannerView = new BannerView(activity).banner(AdFormat.banner_728x90);
                break;
            case "300x250":
                bannerView = new BannerView(activity).banner(AdFormat.banner_300x250);
                break;

            case "320x50":
            default:
                bannerView = new BannerView(activity).banner(AdFormat.banner_320x50);
        }
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public BannerView getBannerView() {
        return this.bannerView;
    }

    public void destroy() {
        this.bannerView.destroy();
    }

    /**
     * While showing, auto refresh restarts at once with the new interval, whatever refresh mode
     * show chose. isAutoRefresh is left as it is. The stored value is also used by later
     * showWithAutoRefresh and refreshBanner calls.
     */
    public void setInterval(Double interval) {
        if (isShowing)
            bannerView.startAutoRefresh(interval);
        this.refreshInterval = interval;
    }

    /**
     * Requests a single load and clears the auto-refresh flag, so a later refreshBanner also does
     * a one-off refreshAd.
     */
    public void show() {
        isShowing = true;
        isAutoRefresh = false;
        this.bannerView.refreshAd();
    }

    public void showWithAutoRefresh() {
        isShowing = true;
        isAutoRefresh = true;
        this.bannerView.startAutoRefresh(this.refreshInterval);
    }

    /**
     * isShowing stays true, so after this refreshBanner falls back to a single refreshAd.
     */
    public void stopAutoRefresh() {
        isAutoRefresh = false;
        this.bannerView.stopAutoRefresh();
    }

    /**
     * Does nothing until show or showWithAutoRefresh has run; nothing in this class sets isShowing
     * back to false.
     */
    public void refreshBanner() {
        if(isShowing) {
            if (isAutoRefresh) {
                this.bannerView.startAutoRefresh(this.refreshInterval);
            } else {
                this.bannerView.refreshAd();
            }
        }
    }

    public Boolean isShowing() {
        return this.isShowing;
    }

    public void saveLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    /**
     * A null listener gives a delegate that forwards nothing. Load, display, fail and click events
     * with a null adInfo are dropped, because their callbacks need its network id. The
     * all-networks-failed event carries no adInfo and only needs the listener.
     */
    public void setBannerViewDelegate(final RenreriaAdsListener listener) {
        this.bidBannerViewDelegate = new BIDBannerViewDelegate() {
            @Override
            public void adViewDidLoadAd(@NonNull BannerView bannerView, @Nullable AdInfo adInfo) {
                if (adInfo != null && listener != null) {
                    Utils.postBackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnBannerDidLoadAd(identifier, String.valueOf(adInfo.getNetworkId()));
                        }
                    });
                }
            }

            @Override
            public void allNetworksFailedToDisplayAd(@NonNull final BannerView bannerView) {
                if (listener != null) {
                    Utils.postBackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnBannerAllNetworksFailedToDisplayAd(identifier);
                        }
                    });
                }
            }

            @Override
            public void adViewDidDisplayAd(@NonNull BannerView bannerView, @Nullable AdInfo adInfo) {
                if (adInfo != null && listener != null) {
                    Utils.postBackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnBannerDidDisplayAd(identifier, String.valueOf(adInfo.getNetworkId()));
                        }
                    });
                }
            }

            @Override
            public void adViewDidFailToDisplayAd(@NonNull BannerView bannerView, @Nullable AdInfo adInfo, @NonNull Error error) {
                if (adInfo != null && listener != null) {
                    Utils.postBackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            // error.getMessage() may be null, and it is passed on as is.
                            listener.OnBannerFailedToDisplayAd(identifier, String.valueOf(adInfo.getNetworkId()), error.getMessage());
                        }
                    });
                }
            }

            @Override
            public void adViewClicked(@NonNull BannerView bannerView, @Nullable AdInfo adInfo) {
                if (adInfo != null && listener != null) {
                    Utils.postBackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnBannerClicked(identifier, String.valueOf(adInfo.getNetworkId()));
                        }
                    });
                }
            }
        };
        // Posts through UnityPlayer.currentActivity, not the activity the view was built with, so
        // the delegate is attached on the UI thread after this method returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                bannerView.setBannerViewDelegate(bidBannerViewDelegate);
            }
        });
    }
}
