/*
 * Stand-in for the ad SDK, which can't be had here: an ad service, not rebuilt, with no network.
 * In a game the real SDK supplies this class; it is compiled for the build and tests only and left
 * out of the plug-in's jar.
 */
package io.renreria.sdk;

public class AdInfo {
    private final int networkId;

    AdInfo(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }
}
