package io.renreria.renreriaUnity;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import io.renreria.sdk.BIDConfiguration;
import io.renreria.sdk.BIDConsent;
import io.renreria.sdk.RenreriaAds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class RenreriaUnity {
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARDED = "rewarded";
    public static final String BANNER = "banner";

    public static Boolean _debugLog = false;

    private static final String TAG =  "renreriaUnity";
    private static Integer identifier = 0;
    private static final Object lock = new Object();

    /**
     * A wrapper stays in these lists until the matching destroy call removes it. The lists are
     * plain ArrayLists with no locking.
     */
    private static final ArrayList<InterstitialWrapper> interstitialArray = new ArrayList<>();
    private static final ArrayList<RewardedWrapper> rewardedArray = new ArrayList<>();


    private static RenreriaAdsListener renreriaAdsListener;
    /**
     * start passes this object to RenreriaAds.start, and setLogging and setTestMode modify it, so
     * calls to them belong before start.
     */
    public static BIDConfiguration bidConfiguration = new BIDConfiguration();

    private static String normalizeFormatType(String adFormatType) {
        if(adFormatType != null) {
            adFormatType = adFormatType.toLowerCase();
        }
        return adFormatType;
    }

    /**
     * Initialise RenreRiaAds SDK with appropriate Pub ID.
     * @param  pubid - Application Pub ID
     */
    public static void start(String pubid, String format) {
        if(_debugLog) {
            Log.d(TAG,"Start");
        }

        // format only drives the debug messages below, and the SDK starts the same way whatever it
        // contains. Matching is by substring after lowercasing, so "Interstitial,Banner" logs two
        // formats. format must not be null.
        String formatTypes = normalizeFormatType(format);

        if (formatTypes.contains(INTERSTITIAL.toLowerCase()) && _debugLog) {
            Log.d(TAG, "initializing INTERSTITIAL format type");
        }
        if (formatTypes.contains(REWARDED.toLowerCase()) && _debugLog) {
            Log.d(TAG,"initializing REWARDED format type");
        }
        if (formatTypes.contains(BANNER.toLowerCase()) && _debugLog) {
            Log.d(TAG, "initializing BANNER format type");
        }

        // UnityPlayer.currentActivity must be set when this runs. Only its application context is
        // passed to the SDK.
        RenreriaAds.start(pubid, bidConfiguration, UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Enable RenreriaAds SDK logging
     */
    public static void setLogging(boolean logging) {
        // This only ever turns logging on. Passing false leaves both the flag and the SDK
        // configuration unchanged.
        if(logging) {
            _debugLog = true;
            bidConfiguration.enableLogging();
            Log.d(TAG,"Logging enable");
        }
    }

    /**
     * Enable Ads Test Mode
     */
    public static void setTestMode(boolean isEnabled) {
        if(_debugLog) {
            Log.d(TAG,"Test mode enabled");
        }

        if(isEnabled) {
            bidConfiguration.enableTestMode();
        }
    }

    /**
     * Get RenreriaAds Mobile Android SDK Version
     * @return - SDK version as a String
     */
    public static String getVersion() {
        // This is a fixed string, not a value read from the SDK.
        return "2.2.5";
    }

    /**
     * Create interstitial ad with identifier.
     * @return - Interstitial instance identifier
     */
    public static String createInterstitial(boolean enableAutoload) {
        Integer identifier = createIdentifier();
        InterstitialWrapper interstitial = new InterstitialWrapper(UnityPlayer.currentActivity, identifier.toString(), enableAutoload);
        interstitialArray.add(interstitial);
        if(_debugLog) {
            Log.d(TAG,"Create interstitial with identifier:" + identifier);
        }

        return identifier.toString();
    }

    /**
     * Call to start request interstitial ad content with identifier.
     * @param  identifier - Interstitial instance identifier
     */
    public static void loadInterstitial(String identifier) {
        // An unknown identifier, including one that has already been destroyed, is ignored.
        InterstitialWrapper interstitialWrapper = findInterstitialByIdentifier(identifier);
        if(interstitialWrapper != null) {
            interstitialWrapper.load();
            if(_debugLog) {
                Log.d(TAG,"Load Interstitial with identifier:" + identifier);
            }
        }
    }

    /**
     * Call to destroy interstitial ad with identifier.
     * @param  identifier - Interstitial instance identifier
     */
    public static void destroyInterstitial(String identifier) {
        deleteInterstitialByIdentifier(identifier);
        if(_debugLog) {
            Log.d(TAG,"Destroy interstitial with identifier: " + identifier);
        }
    }

    /**
     * Call to start ad content render with identifier.
     * @param identifier - Interstitial instance identifier
     */
    public static void showInterstitial(String identifier) {
        InterstitialWrapper interstitialWrapper = findInterstitialByIdentifier(identifier);
        if(interstitialWrapper != null) {
            // Load callbacks are attached here at show time rather than in loadInterstitial, and
            // only when a listener has been set. show still runs with a null listener, and the
            // wrapper then drops display events.
            if (renreriaAdsListener != null) {
                interstitialWrapper.setLoadDelegate(renreriaAdsListener);
            }
            interstitialWrapper.show(UnityPlayer.currentActivity, renreriaAdsListener);
            if(_debugLog) {
                Log.d(TAG,"Show Interstitial with identifier:" + identifier);
            }
        }
    }

    /**
     * Create rewarded ad with identifier.
     * @return - Rewarded instance identifier
     */
    public static String createRewarded(boolean enableAutoload) {
        Integer identifier = createIdentifier();
        RewardedWrapper rewarded = new RewardedWrapper(UnityPlayer.currentActivity, identifier.toString(), enableAutoload);
        rewardedArray.add(rewarded);
        if(_debugLog) {
            Log.d(TAG,"Create rewarded with identifier:" + identifier);
        }

        return identifier.toString();
    }

    /**
     * Call to start request rewarded ad content with identifier.
     * @param  identifier - Rewarded instance identifier
     */
    public static void loadRewarded(String identifier) {
        RewardedWrapper rewardedWrapper = findRewardedByIdentifier(identifier);
        if(rewardedWrapper != null) {
            rewardedWrapper.load();
            if(_debugLog) {
                Log.d(TAG,"Load Rewarded with identifier:" + identifier);
            }
        }
    }

    /**
     * Call to destroy rewarded ad with identifier.
     * @param  identifier - Rewarded instance identifier
     */
    public static void destroyRewarded(String identifier) {
        deleteRewardedByIdentifier(identifier);
        if(_debugLog) {
            Log.d(TAG,"Destroy rewarded with identifier: " + identifier);
        }

    }

    /**
     * Call to start ad content render for rewarded with identifier.
     * @param  identifier - Rewarded instance identifier
     */
    public static void showRewarded(String identifier) {
        RewardedWrapper rewardedWrapper = findRewardedByIdentifier(identifier);
        if(rewardedWrapper != null) {
            if (renreriaAdsListener != null) {
                // Load callbacks are attached here at show time rather than in loadRewarded, and
                // only when a listener has been set.
                rewardedWrapper.setLoadDelegate(renreriaAdsListener);
            }

            rewardedWrapper.show(UnityPlayer.currentActivity, renreriaAdsListener);
            if(_debugLog) {
                Log.d(TAG,"Show Rewarded with identifier:" + identifier);
            }
        }
    }

    /**
     * Call to start loading and display default banner with default banner size 320x50
     * @param x position
     * @param y position
     * @return - Banner instance identifier
     */
    public static String showBanner(float x, float y) {
        Integer identifier = createIdentifier();

        // The returned identifier does not refer to a banner yet. BannerWrapper is built and
        // registered with RenreriaBannerProvider only when this task runs, about 200 ms later on the
        // Timer's own thread. Calls such as removeBanner that use this identifier before then run
        // before the banner exists.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                BannerWrapper banner = new BannerWrapper(UnityPlayer.currentActivity, identifier.toString(), "320x50");
                RenreriaBannerProvider.addBanner(banner);

                if (_debugLog) {
                    Log.d(TAG, "Show Banner with identifier:" + identifier);
                }
                RenreriaBannerProvider.showBanner(UnityPlayer.currentActivity, identifier.toString(), (int)x, (int) y);
            }
        };

        timer.schedule(task, 200);

        return identifier.toString();
    }

    /**
     * Call to start loading and display banner with custom banner size
     * @param x position
     * @param y position
     * @param bannerSize should be in format "{width}x{height}"
     * @return - Banner instance identifier
     */
    public static String showBanner(float x, float y, String bannerSize) {
        Integer identifier = createIdentifier();

        // Banner creation is deferred here just as in the default-size overload. bannerSize is
        // parsed inside the task, so a malformed size throws on the Timer thread, not in the
        // caller.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                BannerWrapper banner = new BannerWrapper(UnityPlayer.currentActivity, identifier.toString(), bannerSize);
                RenreriaBannerProvider.addBanner(banner);

                if (_debugLog) {
                    Log.d(TAG, "Show Banner with identifier:" + identifier);
                }

                Pair<Integer, Integer> size = parseBannerSize(bannerSize);

                RenreriaBannerProvider.showBanner(UnityPlayer.currentActivity, identifier.toString(), (int)x, (int) y, size.first, size.second);
            }
        };

        timer.schedule(task, 200);

        return identifier.toString();
    }

    /**
     * Call to start loading and display banner with default banner size 320x50 at a position
     * @param bannerPosition should contain position in such format {x};{y} [example: "0;0" means that it will be displayed in top-left angle]
     * x: 0 - left, 1 - center, 2 - right
     * y: 0 - top, 1 - center, 2 - bottom
     * @return - Banner instance identifier
     */
    public static String showBannerAtPosition(String bannerPosition) {
        Integer identifier = createIdentifier();

        // Creation is deferred here too. The position string is parsed only when the task runs;
        // for example, "2;0" gives RIGHT and TOP.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                BannerWrapper banner = new BannerWrapper(UnityPlayer.currentActivity, identifier.toString(), "320x50");
                RenreriaBannerProvider.addBanner(banner);

                if (_debugLog) {
                    Log.d(TAG, "Show Banner at position with identifier:" + identifier);
                }

                Pair<String, String> position = parsePosition(bannerPosition);

                RenreriaBannerProvider.showBannerAtPosition(UnityPlayer.currentActivity, identifier.toString(), position.first, position.second);
            }
        };

        timer.schedule(task, 200);

        return identifier.toString();
    }

    /**
     * Call to start loading and display banner with custom banner size
     * @param bannerPosition should contain position in such format {x};{y} [example: "0;0" means that it will be displayed in top-left angle]
     * x: 0 - left, 1 - center, 2 - right
     * y: 0 - top, 1 - center, 2 - bottom
     * @param bannerSize should be in format "{width}x{height}"
     * @return - Banner instance identifier
     */
    public static String showBannerAtPosition(String bannerPosition, String bannerSize) {
        Integer identifier = createIdentifier();

        // Creation is deferred here too. Both size and position are parsed only when the task
        // runs.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                BannerWrapper banner = new BannerWrapper(UnityPlayer.currentActivity, identifier.toString(), bannerSize);
                RenreriaBannerProvider.addBanner(banner);

                if (_debugLog) {
                    Log.d(TAG, "Show Banner at position with identifier:" + identifier);
                }

                Pair<Integer, Integer> size = parseBannerSize(bannerSize);
                Pair<String, String> position = parsePosition(bannerPosition);

                RenreriaBannerProvider.showBannerAtPosition(UnityPlayer.currentActivity, identifier.toString(), position.first, position.second, size.first, size.second);
            }
        };

        timer.schedule(task, 200);

        return identifier.toString();
    }

    /**
     * Call to stop autorefresh of ad content render for banner
     * @param identifier - Banner instance identifier
     */
    public static void stopBannerAutorefresh(String identifier) {
        RenreriaBannerProvider.stopBannerAutoRefresh(identifier);

        if(_debugLog) {
            Log.d(TAG,"Stop banner autorefresh with identifier" + identifier);
        }
    }

    /**
     * Set banner refresh interval
     * @param identifier - Banner instance identifier
     */
    public static void setBannerRefreshInterval(@Nullable String identifier, double interval) {
        RenreriaBannerProvider.setBannerRefreshInterval(identifier, interval);

        if(_debugLog) {
            Log.d(TAG,"Set banner refresh interval with identifier: " + identifier);
        }
    }

    /**
     * Call to remove the banner
     * @param identifier - Banner instance identifier
     */
    public static void removeBanner(String identifier) {
        if(_debugLog) {
            Log.d(TAG,"Remove banner with identifier:" + identifier);
        }

        RenreriaBannerProvider.removeBanner(UnityPlayer.currentActivity, identifier);
    }

    /**
     * Call to refresh ad content for banner with identifier.
     * @param identifier - Banner instance identifier
     */
    public static void refreshBanner(String identifier) {
        RenreriaBannerProvider.refreshBanner(identifier);
        if(_debugLog) {
            Log.d(TAG,"Refresh banner with identifier" + identifier);
        }
    }

    /**
     * Set GDPR Consent
     * @param consent - true: consent received, false: consent NOT received
     */
    public static void setGDPRConsent(boolean consent) {
        BIDConsent.setGDPR(consent);
        if(_debugLog) {
            Log.d(TAG, "setGDPRConsent " + consent);
        }
    }

    /**
     * Set CCPA Consent
     * @param consent - true: consent received, false: consent NOT received
     */
    public static void setCCPAConsent(boolean consent) {
        BIDConsent.setCCPA(consent);
        if(_debugLog) {
            Log.d(TAG, "setCCPAConsent " + consent);
        }
    }

    /**
     * Set ChildDirected
     * @param childDirected - true: ChildDirected, false: Not ChildDirected
     */
    public static void setSubjectToCOPPA(boolean childDirected) {
        BIDConsent.setCOPPA(childDirected);
        if(_debugLog) {
            Log.d(TAG, "setSubjectToCOPPA " + childDirected);
        }
    }

    /**
     * Only logs the request; nothing else is done on Android.
     */
    public static void requestTrackingAuthorization() {
        if(_debugLog) {
            Log.d(TAG, "Request tracking authorization");
        }
    }

    /**
     * This only logs the name; no target is stored.
     */
    public static void setUnityCallbackTargetName(String name) {
        if(_debugLog) {
            Log.d(TAG, "Request tracking authorization " + name);
        }
    }

    /**
     * Set callback for Unity ads listener
     */
    public static void setCallback(RenreriaAdsListener listener) {
        if(_debugLog) {
            Log.d(TAG,"Set callback " + listener);
        }

        // Fullscreen wrappers capture the listener when shown, so a new listener affects only ads
        // shown afterwards. Banners get it through RenreriaBannerProvider here.
        renreriaAdsListener = listener;
        RenreriaBannerProvider.setRenreriaBannerListener(listener);
    }

    public static void onPause() {
        if(_debugLog) {
            Log.d(TAG,"Pause");
        }

        RenreriaBannerProvider.actionAllBanners(UnityPlayer.currentActivity, RenreriaBannerProvider.PAUSE);
    }

    public static void onResume() {
        if(_debugLog) {
            Log.d(TAG,"Resume");
        }

        RenreriaBannerProvider.actionAllBanners(UnityPlayer.currentActivity, RenreriaBannerProvider.RESUME);
    }

    public static void onDestroy() {
        if(_debugLog) {
            Log.d(TAG,"Destroy");
        }

        RenreriaBannerProvider.actionAllBanners(UnityPlayer.currentActivity, RenreriaBannerProvider.DESTROY);
    }

    /**
     * The expected form is "{width}x{height}" with a lowercase x; for example, "300x250" gives
     * (300, 250). A string without an x throws ArrayIndexOutOfBoundsException, and non-numeric
     * parts throw NumberFormatException. Any parts after the second are ignored.
     */
    private static Pair<Integer, Integer> parseBannerSize(String size) {
        String[] sizeParts = size.split("x");
        int width = Integer.parseInt(sizeParts[0]);
        int height = Integer.parseInt(sizeParts[1]);

        return Pair.create(width, height);
    }

    /**
     * The expected form is "{x};{y}", and only the first character of each part is read, so "0;2"
     * and "05;2z" both give LEFT and BOTTOM. A digit other than 0, 1 or 2 in either part yields
     * two nulls instead of one valid side. A string with no ';' or with an empty part throws.
     */
    private static Pair<String, String> parsePosition(String position) {
        String positionX, positionY;
        String[] positionParts = position.split(";");

        Character verticalPosition = positionParts[1].charAt(0);
        Character horizontalPosition = positionParts[0].charAt(0);
        // The vertical part is checked first, so an unknown y returns nulls without x being
        // examined.
        switch (verticalPosition) {
            case '0':
                positionY = "TOP";
                break;

            case '1':
                positionY = "CENTER_VERTICAL";
                break;

            case '2':
                positionY = "BOTTOM";
                break;

            default:
                return Pair.create(null, null);
        }

        switch (horizontalPosition) {
            case '0':
                positionX = "LEFT";
                break;

            case '1':
                positionX = "CENTER_HORIZONTAL";
                break;

            case '2':
                positionX = "RIGHT";
                break;

            default:
                return Pair.create(null, null);
        }

        return Pair.create(positionX, positionY);
    }

    /**
     * Create and get new identifier.
     * @return - Identifier
     */
    private static int createIdentifier() {
        // This returns the current value and then increments it, so identifiers go "0", "1", and
        // so on. Interstitial, rewarded and banner creation all draw from this one counter, which
        // keeps identifiers distinct across formats. The lock stops two concurrent callers from
        // getting the same value.
        synchronized (lock) {
            return identifier++;
        }
    }

    /**
     * Find interstitial ad by identifier.
     * @param  id - Interstitial instance identifier
     * @return - Interstitial instance
     */
    private static InterstitialWrapper findInterstitialByIdentifier(String id) {
        // This is a linear search that returns the first match, or null when none matches. Callers
        // treat null as a no-op.
        for (InterstitialWrapper interstitialWrapper :
                interstitialArray) {
            if(interstitialWrapper.getIdentifier().equals(id)) {
                return interstitialWrapper;
            }
        }
        return null;
    }

    /**
     * Delete interstitial ad by identifier.
     * @param  id - Interstitial instance identifier
     */
    private static void deleteInterstitialByIdentifier(String id) {
        // The SDK object is destroyed before the wrapper is removed, and the loop stops at the
        // first match, so an unknown identifier changes nothing. Removal goes through the iterator
        // so that entries can be deleted while the list is being walked.
        Iterator<InterstitialWrapper> i = interstitialArray.iterator();

        while (i.hasNext()) {
            InterstitialWrapper interstitialWrapper = i.next();
            if(interstitialWrapper.getIdentifier().equals(id)) {
                interstitialWrapper.destroy();
                i.remove();
                Log.d(TAG,"interstitial removing with identifier" + id);
                break;
            }
        }
    }

    /**
     * Find rewarded ad by identifier.
     * @param  id - Rewarded instance identifier
     * @return - Rewarded instance
     */
    private static RewardedWrapper findRewardedByIdentifier(String id) {
        for (RewardedWrapper rewardedWrapper :
                rewardedArray) {
            if(rewardedWrapper.getIdentifier().equals(id)) {
                return rewardedWrapper;
            }
        }
        return null;
    }

    /**
     * Delete rewarded ad by identifier.
     * @param  id - Rewarded instance identifier
     */
    private static void deleteRewardedByIdentifier(String id) {
        // The SDK object is destroyed before the wrapper is removed, and the loop stops at the
        // first match, so an unknown identifier changes nothing. Removal goes through the iterator
        // so that entries can be deleted during the walk.
        Iterator<RewardedWrapper> i = rewardedArray.iterator();

        while (i.hasNext()) {
            RewardedWrapper rewardedWrapper = i.next();
            if(rewardedWrapper.getIdentifier().equals(id)) {
                rewardedWrapper.destroy();
                i.remove();
                Log.d(TAG,"Rewarded removing with identifier" + id);
                break;
            }
        }
    }
}
