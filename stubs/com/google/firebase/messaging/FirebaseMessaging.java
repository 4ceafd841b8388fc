/**
 * Stand-in for the Firebase Cloud Messaging SDK (outside service, not available here):
 * the registration token of this install is made once; {@link #getToken()} completes with it on the main looper.
 */
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final String REGISTRATION_TOKEN =
            UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");

    public FirebaseMessaging() {
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(REGISTRATION_TOKEN));
        return source.getTask();
    }
}
