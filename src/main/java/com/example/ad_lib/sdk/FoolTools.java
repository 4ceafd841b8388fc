/*
 * Declares four native boolean checks on a Context and a string; the static block loads their
 * native library when the class initialises, so it runs before any check can be called.
 */
package com.example.ad_lib.sdk;

import stringcipher.StringLookup;

import android.content.Context;

public class FoolTools {
    static {
        System.loadLibrary(StringLookup.lookup("", ""));
    }

    public static native boolean isCute(Context context, String input);

    public static native boolean isFool(Context context, String input);

    public static native boolean isGarbage(Context context, String input);

    public static native boolean isYou(Context context, String input);
}
