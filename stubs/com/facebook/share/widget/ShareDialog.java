/**
 * Stand-in for the Facebook SDK (outside service, not available here): the share dialog.
 * The stand-in shows nothing: a share always succeeds and the registered callback gets,
 * on the main looper, a result with a post id made by the stand-in.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {
    private static final AtomicLong NEXT_POST = new AtomicLong(System.currentTimeMillis());

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        final FacebookCallback<Sharer.Result> registered = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registered != null) {
                registered.onSuccess(new Sharer.Result(String.valueOf(NEXT_POST.incrementAndGet())));
            }
        });
    }
}
