/*
 * Declares the callbacks through which interstitial, rewarded and banner ad events reach the
 * caller. Each callback takes the identifier of the ad; most also take a network name, and the
 * load-failure and banner display-failure callbacks add an error message. In the shown code, only
 * the banner callbacks are invoked, by BannerWrapper, which passes the SDK network id as a string
 * in networkName.
 */
package io.renreria.renreriaUnity;

public interface RenreriaAdsListener {
    void OnInterstitialDidLoadAd(String identifier, String networkName);

    void OnInterstitialDidFailToLoadAd(String identifier, String networkName, String error);

    void OnInterstitialDidDisplayAd(String identifier, String networkName);

    void OnInterstitialDidClickAd(String identifier, String networkName);

    void OnInterstitialDidHideAd(String identifier, String networkName);

    void OnInterstitialDidFailToDisplayAd(String identifier, String networkName);

    void OnInterstitialAllNetworksFailedToDisplayAd(String identifier);

    void OnRewardedDidLoadAd(String identifier, String networkName);

    void OnRewardedDidFailToLoadAd(String identifier, String networkName, String error);

    void OnRewardedDidDisplayAd(String identifier, String networkName);

    void OnRewardedDidClickAd(String identifier, String networkName);

    void OnRewardedDidHideAd(String identifier, String networkName);

    void OnRewardedDidFailToDisplayAd(String identifier, String networkName);

    void OnRewardedAllNetworksFailedToDisplayAd(String identifier);

    void OnUserDidReceiveReward(String identifier);

    void OnBannerDidLoadAd(String identifier, String networkName);

    void OnBannerDidDisplayAd(String identifier, String networkName);

    void OnBannerFailedToDisplayAd(String identifier, String networkName, String error);

    void OnBannerClicked(String identifier, String networkName);

    void OnBannerAllNetworksFailedToDisplayAd(String identifier);
}
