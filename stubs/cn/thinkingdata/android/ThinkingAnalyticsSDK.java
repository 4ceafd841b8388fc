/**
 * Stand-in for the ThinkingData analytics SDK (outside service, not available here).
 * Tracked events (name, properties joined with the dynamic super properties, account id, calibrated time)
 * are kept in {@link #trackedEvents}; user properties set by user_set / user_setOnce in {@link #userProperties}.
 */
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_CRASH,
        APP_END,
        APP_VIEW_SCREEN,
        APP_CLICK
    }

    /** Gives properties that join every event tracked after it is set. */
    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    /** One tracked event. */
    public static final class TrackedEvent {
        public final String eventName;
        public final JSONObject properties;
        public final String accountId;
        public final long timeMillis;

        TrackedEvent(String eventName, JSONObject properties, String accountId, long timeMillis) {
            this.eventName = eventName;
            this.properties = properties;
            this.accountId = accountId;
            this.timeMillis = timeMillis;
        }

        @Override
        public String toString() {
            return eventName + " " + properties + " account:" + accountId;
        }
    }

    public static final List<TrackedEvent> trackedEvents = new CopyOnWriteArrayList<>();
    /** User profile; guarded by itself. */
    public static final JSONObject userProperties = new JSONObject();

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static volatile boolean trackLog;
    private static volatile long timeOffsetMillis;

    private final TDConfig config;
    private final Set<AutoTrackEventType> autoTrackTypes = EnumSet.noneOf(AutoTrackEventType.class);
    private volatile String accountId;
    private volatile DynamicSuperPropertiesTracker dynamicSuperPropertiesTracker;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /** Calibrates event times against the given current timestamp (ms). */
    public static void calibrateTime(long timestamp) {
        timeOffsetMillis = timestamp - System.currentTimeMillis();
    }

    /**
     * In this stub, events only go into trackedEvents and the log. ThinkingData queues them and
     * uploads them to the server URL.
     */
    public void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        DynamicSuperPropertiesTracker tracker = dynamicSuperPropertiesTracker;
        if (tracker != null) {
            putAll(merged, tracker.getDynamicSuperProperties(), false);
        }
        putAll(merged, properties, false);
        TrackedEvent event = new TrackedEvent(eventName, merged, accountId, System.currentTimeMillis() + timeOffsetMillis);
        trackedEvents.add(event);
        if (trackLog) {
            Log.i(TAG, "track " + event + " -> " + config.serverUrl);
        }
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Here user_set and user_setOnce only merge into the shared userProperties, while ThinkingData
     * sends them to the server as user events.
     */
    public void user_set(JSONObject properties) {
        synchronized (userProperties) {
            putAll(userProperties, properties, false);
        }
    }

    public void user_setOnce(JSONObject properties) {
        synchronized (userProperties) {
            putAll(userProperties, properties, true);
        }
    }

    public void enableThirdPartySharing(int types) {
        // The stand-in shares data with no third party.
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicSuperPropertiesTracker = tracker;
    }

    /**
     * The types are only stored in this stub. ThinkingData itself tracks the chosen app events,
     * such as app start and end.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        synchronized (autoTrackTypes) {
            autoTrackTypes.addAll(eventTypes);
        }
    }

    /** The date formatted in the config's default time zone. */
    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.getDefaultTimeZone());
        return format.format(date);
    }

    private static void putAll(JSONObject target, JSONObject source, boolean onlyMissing) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (onlyMissing && target.has(key)) {
                continue;
            }
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                Log.w(TAG, "property " + key + " dropped", e);
            }
        }
    }
}
