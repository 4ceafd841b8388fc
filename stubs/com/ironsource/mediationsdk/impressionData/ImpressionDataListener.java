/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): receiver of
 * impression data, added with IronSource.addImpressionDataListener.
 */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
