/**
 * Stand-in for Google Play In-App Review (outside service, not available here):
 * requesting a flow succeeds with a ReviewInfo; launching it shows nothing and completes successfully.
 * Both tasks complete on the main looper.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return completeLater(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return completeLater(null);
    }

    private static <T> Task<T> completeLater(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }
}
