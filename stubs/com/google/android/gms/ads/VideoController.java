/**
 * Stand-in for Google Mobile Ads (outside service, not available here): the controller of a
 * native ad's video. It keeps the lifecycle callbacks; the stand-in creatives have no video,
 * so no video event is ever delivered.
 */
package com.google.android.gms.ads;

public final class VideoController {

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    private volatile VideoLifecycleCallbacks callbacks;

    public VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
