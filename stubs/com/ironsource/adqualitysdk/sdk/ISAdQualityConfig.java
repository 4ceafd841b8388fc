/**
 * Stand-in for the IronSource AdQuality SDK (outside service, not available here): the
 * configuration passed to IronSourceAdQuality.initialize, made with its Builder.
 */
package com.ironsource.adqualitysdk.sdk;

/**
 * build() copies both builder values; only the init listener is read back, by
 * IronSourceAdQuality.initialize.
 */
public final class ISAdQualityConfig {

    private final boolean testMode;
    private final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(Builder builder) {
        this.testMode = builder.testMode;
        this.initListener = builder.initListener;
    }

    ISAdQualityInitListener getInitListener() {
        return initListener;
    }

    public static final class Builder {
        private boolean testMode;
        private ISAdQualityInitListener initListener;

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.initListener = listener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(this);
        }
    }
}
