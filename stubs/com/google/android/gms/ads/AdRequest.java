/**
 * Stand-in for Google Mobile Ads (outside service, not available here): an ad request, made with
 * AdRequest.Builder; the project sets no targeting on it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
