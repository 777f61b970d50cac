/*
 * Pairs one SDK interstitial with the string identifier that RenreriaUnity hands back to Unity,
 * and relays the ad's callbacks to a RenreriaAdsListener tagged with that identifier. Loading and
 * destroying go straight to the SDK object. show and setLoadDelegate first move to the UI thread
 * of UnityPlayer.currentActivity, build an anonymous delegate there and register it with the
 * interstitial. Every listener call is posted through Utils.postBackgroundTask instead of being
 * made inside the SDK callback. RenreriaUnity.showInterstitial calls setLoadDelegate, when a
 * listener is set, and then show on the same wrapper.
 */
package io.renreria.renreriaUnity;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import io.renreria.sdk.AdInfo;
import io.renreria.sdk.BIDFullscreenDelegate;
import io.renreria.sdk.BIDFullscreenLoadDelegate;
import io.renreria.sdk.BIDInterstitialDelegate;
import io.renreria.sdk.Interstitial;

public class InterstitialWrapper {
    /**
     * Decimal string from RenreriaUnity's counter, such as "0" for the first ad of any kind
     * created. RenreriaUnity searches its list by this key, and every listener call passes it
     * first.
     */
    private final String identifier;
    private final Interstitial interstitial;
    /**
     * Static, so one field serves all wrappers: a show call on any instance replaces it, and it
     * holds only the delegate built most recently.
     */
    private static BIDFullscreenDelegate bidFullscreenDelegate;
    /**
     * Also shared by every instance and replaced by each setLoadDelegate call, whichever wrapper
     * makes it.
     */
    private static BIDFullscreenLoadDelegate bidFullscreenLoadDelegate;

    public InterstitialWrapper(Activity activity, String id, Boolean autoLoad) {
        identifier = id;
        interstitial = new Interstitial(activity);
        interstitial.setAutoload(autoLoad);
    }

    public String getIdentifier() {
        return identifier;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public void load() {
        interstitial.load();
    }

    public void destroy() {
        interstitial.destroy();
    }

    /**
     * The listener is captured when the delegate is built, so a later setCallback does not reach
     * an ad already shown. The activity argument is the one the ad is shown with; the thread
     * switch always uses UnityPlayer.currentActivity.
     */
    public void show(Activity activity, @Nullable RenreriaAdsListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bidFullscreenDelegate = new BIDInterstitialDelegate() {
                    @Override
                    public void didDisplayAd(@Nullable final AdInfo adInfo) {
                        // An event without AdInfo is dropped because the network id is read from
                        // it. With a null listener nothing is posted.
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnInterstitialDidDisplayAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didClickAd(@Nullable final AdInfo adInfo) {
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnInterstitialDidClickAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didHideAd(@Nullable final AdInfo adInfo) {
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnInterstitialDidHideAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didFailToDisplayAd(@Nullable final AdInfo adInfo, final @NonNull Error error) {
                        // Only the identifier and network id reach the listener; the error is not
                        // forwarded, unlike in didFailToLoad.
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnInterstitialDidFailToDisplayAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void allNetworksDidFailToDisplayAd() {
                        // This event carries no AdInfo, so only the listener is checked.
                        if (listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnInterstitialAllNetworksFailedToDisplayAd(identifier);
                                }
                            });
                        }
                    }
                };

                // Runs on the UI thread right after the static field is assigned, so the SDK
                // receives the delegate just built.
                interstitial.showWithDelegate(activity, bidFullscreenDelegate);
            }
        });
    }

    /**
     * listener must not be null here, because the load callbacks below call it without a check.
     * RenreriaUnity calls this method only when a listener is set.
     */
    public void setLoadDelegate(RenreriaAdsListener listener) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bidFullscreenLoadDelegate = new BIDFullscreenLoadDelegate() {
                    @Override
                    public void didLoad(@Nullable final AdInfo adInfo) {
                        // A load result without AdInfo produces no listener call, so Unity hears
                        // nothing of that load or failure.
                        if (adInfo != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnInterstitialDidLoadAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didFailToLoad(@Nullable final AdInfo adInfo, final @NonNull Error error) {
                        if (adInfo != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    // The error text goes out as the third argument, after the
                                    // identifier and network id.
                                    listener.OnInterstitialDidFailToLoadAd(identifier, String.valueOf(adInfo.getNetworkId()), error.getMessage());
                                }
                            });
                        }
                    }
                };

                // Each show from RenreriaUnity with a listener set comes through here, so a fresh
                // load delegate is built and registered every time.
                interstitial.setLoadDelegate(bidFullscreenLoadDelegate);
            }
        });
    }
}
