/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): banner size
 * constants passed to IronSource.createBanner.
 */
package com.ironsource.mediationsdk;

public final class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize("BANNER");

    private final String description;

    private ISBannerSize(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
