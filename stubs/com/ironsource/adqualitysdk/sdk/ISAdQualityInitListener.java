/**
 * Stand-in for the IronSource AdQuality SDK (outside service, not available here): told whether
 * IronSourceAdQuality.initialize succeeded.
 */
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener {
    void adQualitySdkInitSuccess();

    void adQualitySdkInitFailed(ISAdQualityInitError error, String errorMessage);
}
