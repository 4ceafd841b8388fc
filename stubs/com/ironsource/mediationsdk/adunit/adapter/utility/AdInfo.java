/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): the ad
 * description handed to LevelPlay listener callbacks. The project only passes it around.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public final class AdInfo {

    private final String adUnit;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + "}";
    }
}
