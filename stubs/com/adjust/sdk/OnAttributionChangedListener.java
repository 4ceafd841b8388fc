/** Stand-in for the Adjust SDK (outside service, not available here): told when the attribution arrives or changes. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
