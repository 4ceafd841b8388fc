/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): callback of
 * IronSource.init, told once the SDK finished initializing.
 */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
