/**
 * Stand-in for Google Mobile Ads (outside service, not available here): the media (image or
 * video) of a native ad.
 */
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();

    boolean hasVideoContent();
}
