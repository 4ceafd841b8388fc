/** Stand-in for the Facebook SDK (outside service, not available here): routes activity results to Facebook callbacks. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    CallbackManager() {
    }

    /**
     * The stand-in's login and share flows finish without opening any Facebook activity,
     * so no activity result belongs to them: always false (not handled).
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
