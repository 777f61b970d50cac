/*
 * Stand-in for the ad SDK, which can't be had here: an ad service, not rebuilt, with no network.
 * In a game the real SDK supplies this class; it is compiled for the build and tests only and left
 * out of the plug-in's jar.
 */
package io.renreria.sdk;

import android.content.Context;
import android.util.Log;

public class RenreriaAds {
    static final String TAG = "RenreriaAds";
    /** The one ad network that this stand-in serves from. */
    static final int NETWORK_ID = 1;
    static boolean started;

    public static void start(String pubid, BIDConfiguration configuration, Context context) {
        started = true;
        Log.d(TAG, "started with pub id " + pubid + ", logging " + configuration.logging
                + ", test mode " + configuration.testMode);
    }
}
