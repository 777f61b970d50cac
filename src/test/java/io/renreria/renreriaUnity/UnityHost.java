package io.renreria.renreriaUnity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Unity's part for the tests and the example: the game's activity, the listener, the waits. */
final class UnityHost {
    private UnityHost() {
    }

    /** Builds a game activity and sets it as UnityPlayer.currentActivity, as Unity does. */
    static Activity startActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** A listener made as Unity's AndroidJavaProxy is: each event goes to sink as "Name[args]". */
    static RenreriaAdsListener listener(Consumer<String> sink) {
        return (RenreriaAdsListener) Proxy.newProxyInstance(RenreriaAdsListener.class.getClassLoader(),
                new Class<?>[] {RenreriaAdsListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "UnityListener"
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : proxy == args[0];
                    }
                    sink.accept(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    /** Runs what is due on the main looper, then waits until Utils' thread has made every listener call. */
    static void awaitCallbacks() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        Utils.postBackgroundTask(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** Waits for a banner call's 200 ms Timer to post to the main looper, then runs it. */
    static void awaitBannerTimer() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 2000;
        while (main.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        awaitCallbacks();
    }

    static ViewGroup contentFrame(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
