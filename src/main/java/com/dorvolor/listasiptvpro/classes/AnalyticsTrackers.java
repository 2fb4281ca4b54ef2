/*
 * Keeps one shared AnalyticsTrackers object for the process and hands out analytics trackers from
 * it. initialize stores the application context once, and getInstance returns that object.
 * getTracker builds each target's tracker from the stored context the first time that target is
 * asked for, then reuses it.
 */
package com.dorvolor.listasiptvpro.classes;

import android.content.Context;

import com.dorvolor.listasiptvpro.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of analytics trackers. initialize must run exactly once before any
 * getInstance call.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP,
    }

    static AnalyticsTrackers instance;

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // Holding the application context instead of the caller's keeps a short-lived activity
        // from being retained by this long-lived object.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public synchronized Tracker getTracker(Target target) {
        // The check and the insert run under the object's lock, so two threads asking for the same
        // target at once still end up with a single cached tracker.
        if (!trackers.containsKey(target)) {

            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analitycs);
                    break;
                default:
                    // Reached only for an enum constant that has no case above; adding a Target
                    // without a case makes getTracker throw for it.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
