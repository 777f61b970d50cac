/*
 * Checks the rules behind the banner and ad calls: which position strings attach a banner, which
 * offsets and sizes are refused, that unknown or null identifiers give no events, and how rewarded
 * display failures reach Unity. It runs on UnityGameTest's started game and waits for the banner
 * timer or the callback thread before asserting.
 */
package io.renreria.renreriaUnity;

import static io.renreria.renreriaUnity.UnityHost.awaitBannerTimer;
import static io.renreria.renreriaUnity.UnityHost.awaitCallbacks;
import static io.renreria.renreriaUnity.UnityHost.contentFrame;
import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.List;

/** The rules that the jobs rest on: position and size strings, refused banners, unknown identifiers. */
public class RenreriaUnityRulesTest extends UnityGameTest {
    @Test
    public void positionStringNamesEachSideAndUnknownDigitAttachesNothing() throws InterruptedException {
        // "0;1" is the left edge at vertical centre. A first digit of 3 lies outside 0 to 2 and
        // attaches no banner.
        String id = RenreriaUnity.showBannerAtPosition("0;1");
        View view = showBannerAndWait(id);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        RenreriaUnity.removeBanner(id);
        awaitCallbacks();

        RenreriaUnity.showBannerAtPosition("3;0");
        awaitBannerTimer();
        assertEquals(0, contentFrame(activity).getChildCount());
    }

    @Test
    public void refusedBannersAreNeitherAttachedNorResumed() throws InterruptedException {
        // Refused here: a negative x, a negative y, a size with no matching format in both call
        // forms, and a format wider than the display.
        RenreriaUnity.showBanner(-1, 0);
        awaitBannerTimer();
        RenreriaUnity.showBanner(0, -1, "320x50");
        awaitBannerTimer();
        RenreriaUnity.showBanner(0, 0, "123x45");
        awaitBannerTimer();
        RenreriaUnity.showBannerAtPosition("0;0", "123x45");
        awaitBannerTimer();
        // wider than the display's 320 pixels
        RenreriaUnity.showBanner(0, 0, "728x90");
        awaitBannerTimer();
        assertEquals(0, contentFrame(activity).getChildCount());

        // A pause and resume must not attach or load them later, so a refused banner is not kept
        // at all.
        RenreriaUnity.onPause();
        RenreriaUnity.onResume();
        awaitCallbacks();
        assertEquals(0, contentFrame(activity).getChildCount());
        assertEquals(List.of(), events);
    }

    @Test
    public void unknownIdentifiersAreIgnored() throws InterruptedException {
        String unknown = "no such ad";
        RenreriaUnity.loadInterstitial(unknown);
        RenreriaUnity.showInterstitial(unknown);
        RenreriaUnity.destroyInterstitial(unknown);
        RenreriaUnity.loadRewarded(unknown);
        RenreriaUnity.showRewarded(unknown);
        RenreriaUnity.destroyRewarded(unknown);
        RenreriaUnity.refreshBanner(unknown);
        RenreriaUnity.setBannerRefreshInterval(unknown, 5);
        // A null identifier is expected to be ignored like an unknown one rather than throw.
        RenreriaUnity.setBannerRefreshInterval(null, 5);
        RenreriaUnity.stopBannerAutorefresh(unknown);
        RenreriaUnity.removeBanner(unknown);
        awaitCallbacks();

        assertEquals(List.of(), events);
    }

    @Test
    public void rewardedFailuresReachUnity() throws InterruptedException {
        String id = RenreriaUnity.createRewarded(false);
        // Without autoload, the first show finds nothing loaded. After finish, the stub checks the
        // finishing activity before the loaded flag, so the second show fails to display instead.
        RenreriaUnity.showRewarded(id);
        activity.finish();
        RenreriaUnity.showRewarded(id);
        awaitCallbacks();

        assertEquals(List.of("OnRewardedAllNetworksFailedToDisplayAd[" + id + "]",
                "OnRewardedDidFailToDisplayAd[" + id + ", 1]"), events);
        RenreriaUnity.destroyRewarded(id);
    }
}
