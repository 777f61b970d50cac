/*
 * Stand-in for the ad SDK, which can't be had here: an ad service, not rebuilt, with no network.
 * In a game the real SDK supplies this class; it is compiled for the build and tests only and left
 * out of the plug-in's jar.
 */
package io.renreria.sdk;

import android.util.Log;

public class BIDConsent {
    public static void setGDPR(boolean consent) {
        Log.d(RenreriaAds.TAG, "GDPR consent " + consent);
    }

    public static void setCCPA(boolean consent) {
        Log.d(RenreriaAds.TAG, "CCPA consent " + consent);
    }

    public static void setCOPPA(boolean childDirected) {
        Log.d(RenreriaAds.TAG, "COPPA " + childDirected);
    }
}
