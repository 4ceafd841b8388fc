/**
 * Stand-in for the AppLovin SDK (outside service, not available here): only the mediation
 * debugger entry point. There is no debugger UI here, so showing it just logs the request.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {

    private static final String TAG = "AppLovinStandIn";
    private static AppLovinSdk instance;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "Mediation debugger requested; the stand-in has no debugger UI to show");
    }
}
