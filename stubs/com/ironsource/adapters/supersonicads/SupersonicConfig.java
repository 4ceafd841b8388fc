/**
 * Stand-in for the IronSource SupersonicAds adapter config (outside service, not available
 * here): a process-wide config object that keeps the client-side-callbacks flag.
 */
package com.ironsource.adapters.supersonicads;

public final class SupersonicConfig {

    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private volatile boolean clientSideCallbacks;

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
