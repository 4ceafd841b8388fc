/** Stand-in for the Facebook SDK (outside service, not available here): SDK initialization. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** Called once the SDK is initialized. */
    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        sdkInitialize(applicationContext);
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
