/*
 * Holds an empty setup hook and a Runnable that ends the whole process when run.
 */
package com.zenbevio.so;

import android.content.Context;

public class ExitHelper {

    // Does nothing.
    public static void init(Context context) {
    }

    static final class ExitTask implements Runnable {
        @Override
        public void run() {
            // Status zero signals normal termination to the runtime.
            System.exit(0);
        }
    }
}
