/*
 * Keeps the running Application in a static field and reports analytics. onCreate stores the
 * instance and initializes AnalyticsTrackers, and each track method builds one Google Analytics
 * hit and sends it through the tracker kept for the APP target. The track methods should only be
 * called after onCreate has run.
 */
package com.dorvolor.listasiptvpro;

import android.app.Application;

import com.dorvolor.listasiptvpro.classes.AnalyticsTrackers;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Classe da aplicação: inicia os trackers uma vez e envia cada tela, evento e exceção do app pelo
 * tracker APP.
 **/

public class ListasIPTV extends Application {

    private static ListasIPTV instance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized ListasIPTV getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsTrackers.initialize(this);
    }

    private Tracker getTracker() {
        return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }

    public void trackScreen(String screenName) {
        Tracker tracker = getTracker();
        // The screen name is set on the tracker itself, so later hits sent through it carry the
        // same name until it changes.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackException(Exception e) {
        // Exceptions are reported as non-fatal, with e.toString() (class name plus message) as the
        // description.
        getTracker().send(new HitBuilders.ExceptionBuilder()
                .setDescription(e.toString())
                .setFatal(false)
                .build());
    }

    public void trackEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
