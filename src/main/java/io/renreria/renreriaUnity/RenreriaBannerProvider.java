/*
 * Keeps a static registry of BannerWrapper objects looked up by identifier, and adds, refreshes
 * and removes their views in the activity's content frame. The public show methods build
 * FrameLayout params either from pixel margins above the bottom centre or from gravity strings,
 * optionally sized from dp to pixels. All of them end in the private showBanner, which finds the
 * wrapper, attaches the shared listener, adds the view to the window, saves the params and
 * requests one load. A banner must be registered with addBanner before it can be shown; unknown
 * identifiers are ignored without logging. Lookups run in posted UI-thread tasks, while addBanner
 * changes the list on whatever thread calls it.
 */
package io.renreria.renreriaUnity;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import io.renreria.sdk.BannerView;

import java.util.ArrayList;
import java.util.Iterator;

class RenreriaBannerProvider {
    /**
     * Read each time a banner is shown or resumed, so it must be set before those calls for events
     * to reach it.
     */
    static RenreriaAdsListener renreriaBannerListener;
    /**
     * Action strings matched by actionAllBanners; any other value does nothing.
     */
    public static final String PAUSE = "pause";
    public static final String RESUME = "resume";
    public static final String DESTROY = "destroy";

    private static final String TAG = "renreriaUnity";

    /**
     * Identifiers are compared with equals; with duplicates, lookups and removal act on the first
     * match only.
     */
    private static final ArrayList<BannerWrapper> bannerArray = new ArrayList<>();

    /**
     * Adds BannerView on the given point with
     * wrap-content size
     *
     * @param activity   Application Activity
     * @param identifier Identifiers which used to get banner
     * @param x          Point on the X axis
     * @param y          Point on the Y axis
     */
    public static void showBanner(
            final Activity activity,
            final String identifier,
            final int x,
            final int y
    ) {
        if (RenreriaUnity._debugLog) {
            Log.d(TAG, "showBanner x=" + x + " y=" + y);
        }

        // Validation and layout run in a UI-thread task; an invalid position just returns, and it
        // is logged only when debug logging is on.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!validatePosition(x, y)) {
                    return;
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout
                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // With CENTER_HORIZONTAL, FrameLayout adds leftMargin to the centred position, so
                // x is a pixel offset to the right of centre. For example, x=20 moves the banner
                // 20 px right of centre, and y=40 lifts it 40 px above the bottom.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.leftMargin = x;
                layoutParams.bottomMargin = y;

                showBanner(activity, identifier, layoutParams);
            }
        });
    }

    /**
     * Adds BannerView on the given point with
     * the given width and height(dp)
     *
     * @param activity   Application Activity
     * @param identifier Identifiers
     * @param x          Point on the X axis
     * @param y          Point on the Y axis
     * @param width      Banner width
     * @param height     Banner height
     */
    public static void showBanner(
            final Activity activity,
            final String identifier,
            final int x,
            final int y,
            final int width,
            final int height
    ) {
        if (RenreriaUnity._debugLog) {
            Log.d(TAG, "showBanner x=" + x + " y=" + y + " width=" + width + " height=" + height);
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

                if (!validateSize(width, height)) {
                    return;
                }

                if (!validatePosition(x, y)) {
                    return;
                }

                // x is in pixels and width is in dp, so width is scaled first. For example, with
                // density 2.0, width 320 gives 640 px; x=100 then reaches 740, which is rejected
                // on a 720 px wide display.
                if (x + width * displayMetrics.density > displayMetrics.widthPixels) {
                    if (RenreriaUnity._debugLog) {
                        Log.d(TAG, "banner width must not exceed the activity's display width");
                    }
                    return;
                }

                if (y + height * displayMetrics.density > displayMetrics.heightPixels) {
                    if (RenreriaUnity._debugLog) {
                        Log.d(TAG, "banner height must not exceed the activity's display height");
                    }
                    return;
                }

                // dp values are rounded to whole pixels. For example, at density 2.75, 320x50
                // becomes 880x138, because 137.5 rounds up.
                FrameLayout.LayoutParams layoutParams = new FrameLayout
                        .LayoutParams(Math.round(width * displayMetrics.density),
                        Math.round(height * displayMetrics.density));

                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.bottomMargin = y;
                layoutParams.leftMargin = x;

                showBanner(activity, identifier, layoutParams);
            }
        });
    }

    /**
     * Adds banner on some position with wrap-content size
     *
     * @param activity    Application Activity
     * @param identifier  Identifiers
     * @param positionX   Position on X axis can be one of the
     *                    LEFT, CENTER_HORIZONTAL, RIGHT
     * @param positionY   Position on Y axis can be one of the
     *                    TOP, CENTER_VERTICAL, BOTTOM
     */
    public static void showBannerAtPosition(
            final Activity activity,
            final String identifier,
            final String positionX,
            final String positionY
    ) {
        if (RenreriaUnity._debugLog) {
            Log.d(TAG, "showBannerAtPosition positionX=" + positionX + " positionY=" + positionY);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity is parsed on the calling thread here, so a null or unknown position string
        // throws there.
        layoutParams.gravity = parseGravityString(positionX) | parseGravityString(positionY);

        showBanner(activity, identifier, layoutParams);
    }

    /**
     * Adds banner on some position with custom size
     *
     * @param activity    Application Activity
     * @param identifier  Identifiers
     * @param positionX   Position on X axis (LEFT, CENTER_HORIZONTAL, RIGHT)
     * @param positionY   Position on Y axis (TOP, CENTER_VERTICAL, BOTTOM)
     * @param width       Banner width
     * @param height      Banner height
     */
    public static void showBannerAtPosition(
            final Activity activity,
            final String identifier,
            final String positionX,
            final String positionY,
            final int width,
            final int height
    ) {
        // Unlike the coordinate version, there is no check against the display size. Gravity is
        // parsed inside the UI task, so a bad or null position string throws on the UI thread
        // rather than in the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RenreriaUnity._debugLog) {
                    Log.d(TAG, "showBannerAtPosition positionX=" + positionX + " positionY="
                            + positionY + " width= " + width + " height=" + height);
                }

                if (!validateSize(width, height)) {
                    return;
                }

                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

                FrameLayout.LayoutParams layoutParams = new FrameLayout
                        .LayoutParams(Math.round(width * displayMetrics.density),
                        Math.round(height * displayMetrics.density));
                // One X and one Y constant are ORed together. For example, "RIGHT" and "top" give
                // Gravity.RIGHT | Gravity.TOP.
                layoutParams.gravity = parseGravityString(positionX) | parseGravityString(positionY);

                showBanner(activity, identifier, layoutParams);
            }
        });
    }

    /**
     * Removes banner from the screen and destroys its object
     *
     * @param identifier Identifiers
     */
    public static void removeBanner(final Activity activity, final String identifier) {
        // Detaches the view if the wrapper exists, then destroys the wrapper and drops it from the
        // registry; an unknown identifier changes nothing. The task is posted via currentActivity,
        // but the view is looked up in the activity passed in.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                BannerWrapper bannerWrapper = findBannerByIdentifier(identifier);

                BannerView banner = null;
                if (bannerWrapper != null) {
                    banner = bannerWrapper.getBannerView();
                }

                // Banners are added via addContentView, so they live in the content frame
                ViewGroup mainViewGroup = activity.findViewById(android.R.id.content);

                if (banner != null) {
                    mainViewGroup.removeView(banner);
                }

                removeBannerByIdentifier(identifier);
            }
        });
    }

    /**
     * PAUSE detaches every view but keeps wrappers and saved params. RESUME re-adds only banners
     * that were shown before, since only those have saved params. DESTROY detaches and destroys
     * each view but leaves the wrappers in bannerArray, so later lookups still find them.
     */
    public static void actionAllBanners(final Activity activity, final String action) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                switch (action) {
                    case RenreriaBannerProvider.PAUSE:
                        for (BannerWrapper item : bannerArray) {
                            ViewGroup mainViewGroup = activity.findViewById(android.R.id.content);
                            mainViewGroup.removeView(item.getBannerView());
                        }
                        break;
                    case RenreriaBannerProvider.RESUME:
                        for (BannerWrapper item : bannerArray) {
                            if (item.getLayoutParams() != null) {
                                // The delegate is rebuilt even when the listener is null, which
                                // gives a delegate that forwards nothing. The private showBanner
                                // instead skips attaching in that case.
                                item.setBannerViewDelegate(renreriaBannerListener);
                                item.getBannerView().setLayoutParams(item.getLayoutParams());
                                activity.getWindow().addContentView(item.getBannerView(), item.getLayoutParams());
                            }
                        }
                        break;
                    case RenreriaBannerProvider.DESTROY:
                        for (BannerWrapper item : bannerArray) {
                            ViewGroup mainViewGroup = activity.findViewById(android.R.id.content);
                            mainViewGroup.removeView(item.getBannerView());
                            item.destroy();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Adds BannerView to the current activity's content view
     *
     * @param activity     Application Activity
     * @param identifier   Identifiers which used to get banner
     * @param layoutParams LayoutParams
     */
    private static void showBanner(
            final Activity activity,
            final String identifier,
            final ViewGroup.LayoutParams layoutParams
    ) {
        // Always posted as a new UI-thread task, so it runs after the caller's current task even
        // when called from the UI thread. If the identifier is not registered, the params are
        // discarded and nothing is added.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                BannerWrapper banner = findBannerByIdentifier(identifier);

                if (banner != null) {
                    BannerView bannerView = banner.getBannerView();

                    if (renreriaBannerListener != null) {
                        banner.setBannerViewDelegate(renreriaBannerListener);
                    }

                    bannerView.setLayoutParams(layoutParams);
                    // The params are set on the view and also given to addContentView; they are
                    // saved so RESUME can reuse them.
                    activity.getWindow().addContentView(bannerView, layoutParams);

                    banner.saveLayoutParams(layoutParams);
                    // show() starts a single load and resets the wrapper to non-auto-refresh mode,
                    // even if it was auto-refreshing before.
                    banner.show();
                }
            }
        });
    }

    /**
     * The wrapper decides between a one-off load and restarting auto refresh, based on how it was
     * last shown.
     */
    public static void refreshBanner(final String identifier) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (RenreriaUnity._debugLog) {
                    Log.d(TAG, "Refresh banner with identifier" + identifier);
                }
                BannerWrapper banner = findBannerByIdentifier(identifier);
                if (banner != null)
                    banner.refreshBanner();
            }
        });
    }

    /**
     * Only stops refreshing; the view stays on screen and is still counted as showing.
     */
    public static void stopBannerAutoRefresh(final String identifier) {
        if (RenreriaUnity._debugLog) {
            Log.d(TAG, "Stop banner auto refresh with identifier" + identifier);
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                BannerWrapper banner = findBannerByIdentifier(identifier);
                if (banner != null)
                    banner.stopAutoRefresh();
            }
        });
    }

    /**
     * No check for duplicate identifiers; a second wrapper with the same identifier is never found
     * by lookups while the first one remains.
     */
    public static void addBanner(final BannerWrapper bannerWrapper) {
        bannerArray.add(bannerWrapper);
    }

    public static void setRenreriaBannerListener(RenreriaAdsListener listener) {
        renreriaBannerListener = listener;
    }

    /**
     * For a showing banner, the new interval also restarts auto refresh at once; see
     * BannerWrapper.setInterval.
     */
    public static void setBannerRefreshInterval(@Nullable String identifier, double interval) {
        if (identifier != null) {
            if (RenreriaUnity._debugLog) {
                Log.d(TAG, "Set banner refresh interval" + identifier + "interval: " + interval);
            }
            // A null identifier is ignored.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    BannerWrapper banner = findBannerByIdentifier(identifier);
                    if (banner != null)
                        banner.setInterval(interval);
                }
            });
        }
    }

    /**
     * Zero is allowed, so x=0 and y=0 mean no offset from the bottom-centre anchor.
     */
    private static boolean validatePosition(int x, int y) {
        if (x < 0 || y < 0) {
            if (RenreriaUnity._debugLog) {
                Log.d(TAG, "x and y must be non-negative numbers");
            }
            return false;
        }
        return true;
    }

    /**
     * Only the three fixed sizes pass. Other positive sizes, such as 320x100, are rejected as
     * unsupported, and zero or negative values, such as 0x50, are rejected with the positivity
     * message. The size here only shapes the layout; the ad format was fixed when the wrapper was
     * built.
     */
    private static boolean validateSize(int width, int height) {
        if ((width == 320 && height == 50) ||
                (width == 300 && height == 250) ||
                (width == 728 && height == 90)) {
            return true;
        }

        if (width > 0 && height > 0) {
            if (RenreriaUnity._debugLog) {
                Log.d(TAG, String.format(
                        "width %s and height %s are not supported",
                        width,
                        height
                ));
            }
            return false;
        }

        if (RenreriaUnity._debugLog) {
            Log.d(TAG, "width and height must be positive numbers");
        }
        return false;
    }

    /**
     * Matching ignores case, so "top" and "TOP" both give Gravity.TOP. Null throws
     * NullPointerException, and any other string throws IllegalArgumentException.
     */
    private static int parseGravityString(String gravity) {
        if (gravity == null) {
            throw new NullPointerException("gravity must not be null");
        }

        if (gravity.equalsIgnoreCase("TOP")) {
            return Gravity.TOP;
        } else if (gravity.equalsIgnoreCase("CENTER_VERTICAL")) {
            return Gravity.CENTER_VERTICAL;
        } else if (gravity.equalsIgnoreCase("BOTTOM")) {
            return Gravity.BOTTOM;
        } else if (gravity.equalsIgnoreCase("LEFT")) {
            return Gravity.LEFT;
        } else if (gravity.equalsIgnoreCase("CENTER_HORIZONTAL")) {
            return Gravity.CENTER_HORIZONTAL;
        } else if (gravity.equalsIgnoreCase("RIGHT")) {
            return Gravity.RIGHT;
        } else {
            throw new IllegalArgumentException("specified gravity isn't supported");
        }
    }

    /**
     * Linear scan returning the first match; a null identifier matches nothing, so null is
     * returned.
     */
    private static BannerWrapper findBannerByIdentifier(String identifier) {
        for (BannerWrapper bannerWrapper : bannerArray) {
            if (bannerWrapper.getIdentifier().equals(identifier)) {
                return bannerWrapper;
            }
        }
        return null;
    }

    /**
     * Destroys and removes only the first matching wrapper, then stops. This log line is written
     * whether or not debug logging is on.
     */
    private static void removeBannerByIdentifier(String identifier) {
        for (Iterator<BannerWrapper> it = bannerArray.iterator(); it.hasNext(); ) {
            BannerWrapper bannerWrapper = it.next();
            if (bannerWrapper.getIdentifier().equals(identifier)) {
                bannerWrapper.destroy();
                it.remove();
                Log.d(TAG, "Banner Removing with identifier" + identifier);
                break;
            }
        }
    }
}
