/**
 * Stand-in for Google Mobile Ads (outside service, not available here): information about the
 * response that filled an ad, namely the adapter (ad source) that served it.
 */
package com.google.android.gms.ads;

public final class ResponseInfo {

    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(AdapterResponseInfo loadedAdapterResponseInfo) {
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
