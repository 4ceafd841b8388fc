/**
 * Stand-in for the Firebase Analytics SDK (outside service, not available here):
 * logged events (name and a copy of the parameters) are kept in {@link #loggedEvents}.
 */
package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static final List<Event> loggedEvents = new CopyOnWriteArrayList<>();

    public FirebaseAnalytics() {
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Event(name, params != null ? new Bundle(params) : new Bundle()));
    }
}
