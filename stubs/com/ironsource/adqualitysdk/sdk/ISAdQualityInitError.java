/**
 * Stand-in for the IronSource AdQuality SDK (outside service, not available here): the reason
 * of a failed AdQuality init. The stand-in's init always succeeds, so none is ever made.
 */
package com.ironsource.adqualitysdk.sdk;

public final class ISAdQualityInitError {

    private ISAdQualityInitError() {
    }
}
