/** Stand-in for the Adjust SDK (outside service, not available here): configuration of the tracker. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String appToken;
    final String environment;
    long[] appSecret;
    LogLevel logLevel;
    private OnAttributionChangedListener onAttributionChangedListener;

    /**
     * The context is dropped and token and environment go unchecked, unlike Adjust, which keeps
     * the context and rejects an invalid token or environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public OnAttributionChangedListener getOnAttributionChangedListener() {
        return onAttributionChangedListener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
