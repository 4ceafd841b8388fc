/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): the
 * placement a rewarded video was shown for, handed to onAdRewarded / onAdClicked.
 */
package com.ironsource.mediationsdk.model;

public final class Placement {

    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "Placement{" + placementName + "}";
    }
}
