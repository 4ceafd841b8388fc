/** Stand-in for the Facebook SDK (outside service, not available here): the access token a login grants. */
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
