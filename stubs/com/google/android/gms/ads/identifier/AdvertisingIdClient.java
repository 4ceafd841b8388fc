/**
 * Stand-in for Google Play services' advertising id client (outside service, not available
 * here): returns the device advertising id, a random UUID made once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {

    private static String deviceAdvertisingId;

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(deviceAdvertisingId(), false);
    }

    private static synchronized String deviceAdvertisingId() {
        if (deviceAdvertisingId == null) deviceAdvertisingId = UUID.randomUUID().toString();
        return deviceAdvertisingId;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        private Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
