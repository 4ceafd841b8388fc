/**
 * Stand-in for the Facebook SDK (outside service, not available here): Facebook login.
 * A login always succeeds: on the main looper it makes a fresh access token for a new user,
 * makes it the current token and hands it to the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final SecureRandom RANDOM = new SecureRandom();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String userId = String.valueOf(100_000_000_000_000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900_000_000_000_000L);
            AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId);
            AccessToken.setCurrentAccessToken(token);
            FacebookCallback<LoginResult> registered = callback;
            if (registered != null) {
                registered.onSuccess(new LoginResult(token));
            }
        });
    }
}
