/*
 * Drives each public call of RenreriaUnity the way the Unity side would, on the started game from
 * UnityGameTest. It checks the listener events, SDK log lines and banner layout that follow.
 * Listener calls arrive on Utils' background thread, so each test calls awaitCallbacks before
 * reading events. Banners attach only after a timer, so each shown banner is fetched with
 * showBannerAndWait. The trailing ", 1" in every event is the network id that the stub SDK's
 * AdInfo carries.
 */
package io.renreria.renreriaUnity;

import static io.renreria.renreriaUnity.UnityHost.awaitCallbacks;
import static io.renreria.renreriaUnity.UnityHost.contentFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One test for each job of the plug-in, called as Unity calls it. */
public class RenreriaUnityJobsTest extends UnityGameTest {
    @Test
    public void startSdk() {
        // The base class has already started with "test-pub"; this second start is logged too, and
        // both flags read true because startGame set them before starting.
        RenreriaUnity.start("pub-42", "Interstitial,Banner");

        assertTrue(sdkLog().contains("started with pub id pub-42, logging true, test mode true"));
        assertEquals("2.2.5", RenreriaUnity.getVersion());
    }

    @Test
    public void consent() {
        // Each consent setter is expected to reach the SDK's BIDConsent, whose stub logs one line
        // per call under the tag that sdkLog reads.
        RenreriaUnity.setGDPRConsent(true);
        RenreriaUnity.setCCPAConsent(false);
        RenreriaUnity.setSubjectToCOPPA(true);

        assertTrue(sdkLog().containsAll(List.of("GDPR consent true", "CCPA consent false", "COPPA true")));
    }

    @Test
    public void eventsToUnity() throws InterruptedException {
        // Synchronized because events arrive on Utils' background thread while the test thread
        // reads the list.
        List<String> later = Collections.synchronizedList(new ArrayList<>());
        RenreriaUnity.setUnityCallbackTargetName("AdsManager");
        RenreriaUnity.requestTrackingAuthorization();
        // This replaces the listener set in startGame: the empty events assertion below shows that
        // only the newest listener gets events. It also shows that the target name and tracking
        // calls add none of their own.
        RenreriaUnity.setCallback(UnityHost.listener(later::add));

        String banner = RenreriaUnity.showBanner(0, 0);
        // The click goes through the banner view's OnClickListener, which reports adViewClicked,
        // seen here as OnBannerClicked.
        showBannerAndWait(banner).performClick();
        awaitCallbacks();

        assertEquals(List.of("OnBannerDidLoadAd[" + banner + ", 1]", "OnBannerDidDisplayAd[" + banner + ", 1]",
                "OnBannerClicked[" + banner + ", 1]"), later);
        assertEquals(List.of(), events);
        RenreriaUnity.removeBanner(banner);
    }

    @Test
    public void interstitial() throws InterruptedException {
        // false means no autoload. Traced through the stub, the first show finds nothing loaded,
        // so all networks fail. Load then show gives load, display and hide. After finish, the
        // finishing check comes before the loaded check, so display fails. Once destroyed, load
        // and show emit nothing.
        String id = RenreriaUnity.createInterstitial(false);
        RenreriaUnity.showInterstitial(id);
        RenreriaUnity.loadInterstitial(id);
        RenreriaUnity.showInterstitial(id);
        activity.finish();
        RenreriaUnity.showInterstitial(id);
        RenreriaUnity.destroyInterstitial(id);
        RenreriaUnity.loadInterstitial(id);
        RenreriaUnity.showInterstitial(id);
        awaitCallbacks();

        assertEquals(List.of("OnInterstitialAllNetworksFailedToDisplayAd[" + id + "]",
                "OnInterstitialDidLoadAd[" + id + ", 1]",
                "OnInterstitialDidDisplayAd[" + id + ", 1]",
                "OnInterstitialDidHideAd[" + id + ", 1]",
                "OnInterstitialDidFailToDisplayAd[" + id + ", 1]"), events);
    }

    @Test
    public void rewarded() throws InterruptedException {
        // true: the ad is ready before the first show, yet the expected list has no load event for
        // it. That show displays, rewards and hides, then autoloads (the first DidLoadAd). The
        // explicit load gives the second, and the show after destroy is silent.
        String id = RenreriaUnity.createRewarded(true);
        RenreriaUnity.showRewarded(id);
        RenreriaUnity.loadRewarded(id);
        RenreriaUnity.destroyRewarded(id);
        RenreriaUnity.showRewarded(id);
        awaitCallbacks();

        assertEquals(List.of("OnRewardedDidDisplayAd[" + id + ", 1]",
                "OnUserDidReceiveReward[" + id + "]",
                "OnRewardedDidHideAd[" + id + ", 1]",
                "OnRewardedDidLoadAd[" + id + ", 1]",
                "OnRewardedDidLoadAd[" + id + ", 1]"), events);
    }

    @Test
    public void bannerAtPoint() throws InterruptedException {
        // x becomes the left margin and y the bottom margin of a wrap-content banner centred along
        // the bottom edge.
        String small = RenreriaUnity.showBanner(10, 20);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) showBannerAndWait(small).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.bottomMargin);
        RenreriaUnity.removeBanner(small);
        // Removing the first banner keeps showBannerAndWait's check of exactly one attached child
        // true for the second.
        awaitCallbacks();

        // A size string picks a fixed format in dp, which the display density turns into pixels:
        // at density 1.5, 300x250 would be 450 by 375 pixels.
        String large = RenreriaUnity.showBanner(10, 20, "300x250");
        params = (FrameLayout.LayoutParams) showBannerAndWait(large).getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), params.width);
        assertEquals(Math.round(250 * density), params.height);
        assertEquals(20, params.bottomMargin);
        awaitCallbacks();

        assertEquals(List.of("OnBannerDidLoadAd[" + small + ", 1]", "OnBannerDidDisplayAd[" + small + ", 1]",
                "OnBannerDidLoadAd[" + large + ", 1]", "OnBannerDidDisplayAd[" + large + ", 1]"), events);
        RenreriaUnity.removeBanner(large);
    }

    @Test
    public void bannerAtPosition() throws InterruptedException {
        // The first digit places the banner horizontally (0 left, 1 centre, 2 right) and the
        // second vertically (0 top, 1 centre, 2 bottom), so "2;0" is top right.
        String topRight = RenreriaUnity.showBannerAtPosition("2;0");
        View view = showBannerAndWait(topRight);
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        RenreriaUnity.removeBanner(topRight);
        awaitCallbacks();

        String bottomCenter = RenreriaUnity.showBannerAtPosition("1;2", "320x50");
        view = showBannerAndWait(bottomCenter);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), params.height);
        assertTrue(events.contains("OnBannerDidDisplayAd[" + bottomCenter + ", 1]"));
        RenreriaUnity.removeBanner(bottomCenter);
    }

    @Test
    public void bannerRefresh() throws InterruptedException {
        String id = RenreriaUnity.showBanner(0, 0);
        showBannerAndWait(id);
        // Clearing here means each count below covers only refreshes, at two events (load and
        // display) per refresh.
        events.clear();

        RenreriaUnity.refreshBanner(id);
        awaitCallbacks();
        assertEquals(2, events.size());

        RenreriaUnity.setBannerRefreshInterval(id, 5);
        // The stub's autorefresh refreshes at once, then reposts itself every interval. Idling the
        // main looper's clock by 5 s runs one repost: 2 + 2 + 2 = 6 events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitCallbacks();
        assertEquals("refreshed at once and after 5 s", 6, events.size());

        RenreriaUnity.stopBannerAutorefresh(id);
        // Ten more seconds span two intervals; no new events shows that the repost was removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitCallbacks();
        assertEquals(6, events.size());
        RenreriaUnity.removeBanner(id);
    }

    @Test
    public void removeBanner() throws InterruptedException {
        String id = RenreriaUnity.showBanner(0, 0);
        View view = showBannerAndWait(id);

        RenreriaUnity.removeBanner(id);
        awaitCallbacks();
        assertNull(view.getParent());

        // After removal, the banner must answer neither a refresh by identifier nor a click on its
        // old view. In the stub, a destroyed BannerView ignores refreshAd, and its cleared
        // delegate drops the click.
        events.clear();
        RenreriaUnity.refreshBanner(id);
        view.performClick();
        awaitCallbacks();
        assertEquals("destroyed and forgotten", List.of(), events);
    }

    @Test
    public void activityLifecycle() throws InterruptedException {
        String id = RenreriaUnity.showBanner(0, 0);
        View view = showBannerAndWait(id);

        // Pause detaches a shown banner and resume reattaches the same view to the content frame;
        // destroy detaches it again and silences its clicks.
        RenreriaUnity.onPause();
        awaitCallbacks();
        assertNull(view.getParent());

        RenreriaUnity.onResume();
        awaitCallbacks();
        assertEquals(contentFrame(activity), view.getParent());

        RenreriaUnity.onDestroy();
        awaitCallbacks();
        assertNull(view.getParent());
        events.clear();
        view.performClick();
        awaitCallbacks();
        assertEquals("destroyed", List.of(), events);
        RenreriaUnity.removeBanner(id);
    }
}
