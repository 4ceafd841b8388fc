/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): the banner
 * view returned by IronSource.createBanner. A plain FrameLayout that keeps its LevelPlay banner
 * listener and whether IronSource.destroyBanner was called on it.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    private volatile LevelPlayBannerListener bannerListener;
    private volatile boolean destroyed;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        bannerListener = listener;
    }

    LevelPlayBannerListener getLevelPlayBannerListener() {
        return bannerListener;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void markDestroyed() {
        destroyed = true;
        bannerListener = null;
    }
}
