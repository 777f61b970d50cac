/*
 * Wraps one SDK rewarded ad under the string identifier that RenreriaUnity returns to Unity. It
 * forwards the ad's load, display, click, hide, failure and reward events to a RenreriaAdsListener
 * together with that identifier. load and destroy call the SDK directly. show and setLoadDelegate
 * switch to the UI thread of UnityPlayer.currentActivity, create the delegate there and register
 * it. Listener calls are posted through Utils.postBackgroundTask rather than made inside the
 * callback. RenreriaUnity.showRewarded installs the load delegate, if a listener is set, just
 * before it calls show.
 */
package io.renreria.renreriaUnity;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import io.renreria.sdk.AdInfo;
import io.renreria.sdk.BIDFullscreenDelegate;
import io.renreria.sdk.BIDFullscreenLoadDelegate;
import io.renreria.sdk.BIDRewardedDelegate;
import io.renreria.sdk.Rewarded;

public class RewardedWrapper {
    /**
     * Comes from the same counter as interstitials and banners, so identifiers never repeat across
     * ad kinds. After five earlier creations of any kind, this ad gets "5".
     */
    private final String identifier;
    private final Rewarded rewarded;
    /**
     * Static and shared by every rewarded wrapper: it is overwritten by each show call and keeps
     * only the newest display delegate.
     */
    private static BIDFullscreenDelegate bidFullscreenDelegate;
    /**
     * Shared in the same way and overwritten by each setLoadDelegate call on any instance.
     */
    private static BIDFullscreenLoadDelegate bidFullscreenLoadDelegate;

    public RewardedWrapper(Activity activity, String id, Boolean autoLoad) {
        identifier = id;
        rewarded = new Rewarded(activity);
        rewarded.setAutoload(autoLoad);
    }

    public String getIdentifier() {
        return identifier;
    }

    public Rewarded getRewarded() {
        return rewarded;
    }

    public void load() {
        rewarded.load();
    }

    public void destroy() {
        rewarded.destroy();
    }
    
    /**
     * The delegate keeps the listener passed here, so replacing the callback later does not affect
     * an ad already shown. The activity argument goes to showWithDelegate, while
     * UnityPlayer.currentActivity supplies the UI thread.
     */
    public void show(Activity activity, @Nullable RenreriaAdsListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bidFullscreenDelegate = new BIDRewardedDelegate() {
                    @Override
                    public void didRewardUser() {
                        // The reward event carries no AdInfo, so the task is always posted. The
                        // null check on the listener happens inside the posted task rather than
                        // before posting.
                        Utils.postBackgroundTask(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.OnUserDidReceiveReward(identifier);
                                }
                            }
                        });
                    }

                    @Override
                    public void didDisplayAd(@Nullable final AdInfo adInfo) {
                        // Events with null AdInfo are skipped because the network id comes from
                        // it. Without a listener nothing is posted.
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnRewardedDidDisplayAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didClickAd(@Nullable final AdInfo adInfo) {
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnRewardedDidClickAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didHideAd(@Nullable final AdInfo adInfo) {
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnRewardedDidHideAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didFailToDisplayAd(@Nullable final AdInfo adInfo, final @NonNull Error error) {
                        // Only the identifier and network id are reported; the error object goes
                        // no further than this callback.
                        if (adInfo != null && listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnRewardedDidFailToDisplayAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void allNetworksDidFailToDisplayAd() {
                        if (listener != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnRewardedAllNetworksFailedToDisplayAd(identifier);
                                }
                            });
                        }
                    }
                };

                // Called on the UI thread once the field holds the new delegate, so the SDK gets
                // the one just created.
                rewarded.showWithDelegate(activity, bidFullscreenDelegate);
            }
        });
    }

    /**
     * listener must not be null here, because the load callbacks call it without a check.
     * RenreriaUnity calls this method only when a listener is set.
     */
    public void setLoadDelegate(RenreriaAdsListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bidFullscreenLoadDelegate = new BIDFullscreenLoadDelegate() {
                    @Override
                    public void didLoad(@Nullable final AdInfo adInfo) {
                        // Load results without AdInfo are dropped, and Unity receives neither a
                        // load nor a failure event for them.
                        if (adInfo != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    listener.OnRewardedDidLoadAd(identifier, String.valueOf(adInfo.getNetworkId()));
                                }
                            });
                        }
                    }

                    @Override
                    public void didFailToLoad(@Nullable final AdInfo adInfo, final @NonNull Error error) {
                        if (adInfo != null) {
                            Utils.postBackgroundTask(new Runnable() {
                                public void run() {
                                    // Unlike display failures, load failures pass the error's
                                    // message as a third argument.
                                    listener.OnRewardedDidFailToLoadAd(identifier, String.valueOf(adInfo.getNetworkId()), error.getMessage());
                                }
                            });
                        }
                    }
                };

                // Reached on every show that RenreriaUnity makes with a listener set, so each show
                // builds and registers a new load delegate.
                rewarded.setLoadDelegate(bidFullscreenLoadDelegate);
            }
        });
    }
}
