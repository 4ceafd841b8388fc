/**
 * Stand-in for the Adjust SDK (outside service, not available here): the tracker.
 * {@link #onCreate} starts it; the first {@link #onResume} afterwards sends the first session, whose
 * attribution (organic, with an adid made by the stand-in) comes back on the main looper, becomes
 * {@link #getAttribution()} and goes to the config's listener. Events and ad revenue tracked after
 * onCreate are kept in {@link #trackedEvents} and {@link #trackedAdRevenues}; before onCreate they are dropped.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new CopyOnWriteArrayList<>();

    private static final String TAG = "Adjust";
    private static volatile AdjustConfig config;
    private static volatile boolean sessionSent;
    private static volatile AdjustAttribution attribution;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            log("Adjust already initialized");
            return;
        }
        config = adjustConfig;
        log("Adjust started, app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
    }

    public static synchronized void onResume() {
        final AdjustConfig started = config;
        if (started == null || sessionSent) {
            return;
        }
        sessionSent = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            attribution = new AdjustAttribution("Organic", "", "", UUID.randomUUID().toString().replace("-", ""));
            log("Attribution " + attribution);
            OnAttributionChangedListener listener = started.getOnAttributionChangedListener();
            if (listener != null) {
                listener.onAttributionChanged(attribution);
            }
        });
    }

    public static void onPause() {
        // Sessions are only measured from the first resume on; going to background changes nothing the stand-in keeps.
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || event == null) {
            Log.e(TAG, "Adjust not initialized or no event: event dropped");
            return;
        }
        trackedEvents.add(event);
        log("Event tracked " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (config == null || adRevenue == null) {
            Log.e(TAG, "Adjust not initialized or no ad revenue: ad revenue dropped");
            return;
        }
        trackedAdRevenues.add(adRevenue);
        log("Ad revenue tracked " + adRevenue);
    }

    private static void log(String message) {
        AdjustConfig current = config;
        if (current != null && current.logLevel == LogLevel.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
