/*
 * Gives each test a Robolectric activity set as Unity's current activity, a proxy listener that
 * records events, and an SDK started with logging and test mode; afterwards it detaches banners.
 * Subclasses read events and sdkLog, and use showBannerAndWait to get the one attached banner.
 */
package io.renreria.renreriaUnity;

import static io.renreria.renreriaUnity.UnityHost.awaitBannerTimer;
import static io.renreria.renreriaUnity.UnityHost.contentFrame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A game that has started the plug-in, with a listener that records each event as "Name[args]". */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityGameTest {
    /**
     * Synchronized because listener calls come from Utils' background thread.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    protected Activity activity;

    @Before
    public void startGame() {
        activity = UnityHost.startActivity();
        RenreriaUnity.setCallback(UnityHost.listener(events::add));
        // Both are set before start, so the started SDK's log line reports both as true, which
        // startSdk checks.
        RenreriaUnity.setLogging(true);
        RenreriaUnity.setTestMode(true);
        RenreriaUnity.start("test-pub", "interstitial,rewarded,banner");
    }

    @After
    public void detachBanners() {
        // Pausing detaches any banner a test left attached, and idling the looper runs that detach
        // before the test ends.
        RenreriaUnity.onPause();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<String> sdkLog() {
        List<String> messages = new ArrayList<>();
        // RenreriaAds is the tag the stub SDK logs under.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RenreriaAds")) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected View showBannerAndWait(String identifier) throws InterruptedException {
        awaitBannerTimer();
        ViewGroup content = contentFrame(activity);
        // Exactly one child is expected, so a test must remove one banner before it shows the
        // next.
        assertEquals("banner " + identifier + " attached", 1, content.getChildCount());
        return content.getChildAt(0);
    }
}
