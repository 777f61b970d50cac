/*
 * Plays a whole game session through the plug-in against the stub SDK, printing SDK log lines and
 * each listener event under a header per step, so the calls can be watched rather than asserted.
 * The listener is set before anything else, so every event prints. Each step first flushes the
 * callbacks of the one before, so its output stays under the right header.
 */
package io.renreria.renreriaUnity;

import static io.renreria.renreriaUnity.UnityHost.awaitBannerTimer;
import static io.renreria.renreriaUnity.UnityHost.awaitCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * An example, not a test: it plays Unity's part and calls the plug-in as a game does, printing the
 * log lines and the listener's events of each step. Run it with mvn -B test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void step(String name) throws InterruptedException {
        // Flushing first makes the previous step's events print before this header.
        awaitCallbacks();
        System.out.println("== " + name);
    }

    @Test
    public void playUnity() throws InterruptedException {
        // Sends the log lines that Robolectric captures, the SDK's among them, to standard output
        // beside the events.
        ShadowLog.stream = System.out;
        UnityHost.startActivity();
        RenreriaUnity.setCallback(UnityHost.listener(event -> System.out.println("Unity got " + event)));

        step("start");
        RenreriaUnity.setLogging(true);
        RenreriaUnity.setTestMode(true);
        RenreriaUnity.setGDPRConsent(true);
        RenreriaUnity.setCCPAConsent(true);
        RenreriaUnity.setSubjectToCOPPA(false);
        // Logging and test mode are set before start, so its log line reports them.
        RenreriaUnity.start("example-pub-id", "interstitial,rewarded,banner");
        System.out.println("SDK version " + RenreriaUnity.getVersion());

        step("interstitial");
        String interstitial = RenreriaUnity.createInterstitial(false);
        RenreriaUnity.loadInterstitial(interstitial);
        RenreriaUnity.showInterstitial(interstitial);
        RenreriaUnity.destroyInterstitial(interstitial);

        step("rewarded");
        String rewarded = RenreriaUnity.createRewarded(false);
        RenreriaUnity.loadRewarded(rewarded);
        RenreriaUnity.showRewarded(rewarded);
        RenreriaUnity.destroyRewarded(rewarded);

        step("banner at a point");
        String banner = RenreriaUnity.showBanner(0, 0);
        // Waits for the banner timer so the banner is attached before the next call.
        awaitBannerTimer();

        step("banner at a position");
        String positioned = RenreriaUnity.showBannerAtPosition("1;2", "320x50");
        awaitBannerTimer();

        step("banner refresh");
        RenreriaUnity.refreshBanner(banner);
        // Nothing advances the main looper's clock by 30 seconds, so autorefresh is stopped before
        // its first repeat could run.
        RenreriaUnity.setBannerRefreshInterval(banner, 30);
        RenreriaUnity.stopBannerAutorefresh(banner);

        step("pause and resume");
        RenreriaUnity.onPause();
        RenreriaUnity.onResume();

        step("remove banners");
        RenreriaUnity.removeBanner(banner);
        RenreriaUnity.removeBanner(positioned);

        step("destroy");
        RenreriaUnity.onDestroy();
        // A last wait flushes the callbacks from onDestroy before the test returns.
        awaitCallbacks();
    }
}
