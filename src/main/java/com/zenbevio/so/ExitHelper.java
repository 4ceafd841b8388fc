package com.zenbevio.so;

import android.content.Context;

/**
 * The context passed to init is never read or stored.
 */
public class ExitHelper {

    // Does nothing.
    public static void init(Context context) {
    }
}
