/*
 * Runs posted tasks one at a time, in posting order, on one shared background thread.
 */
package io.renreria.renreriaUnity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    private static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

    public static void postBackgroundTask(Runnable runnable) {
        // After shutdown, posted tasks are dropped without notice.
        if (!callbackExecutor.isShutdown()) {
            callbackExecutor.submit(runnable);
        }
    }
}
