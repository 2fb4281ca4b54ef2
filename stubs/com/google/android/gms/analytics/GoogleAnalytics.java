package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Google Play services' GoogleAnalytics (no registry here serves Play services): it
 * makes Trackers that write each hit to the log.
 */
public class GoogleAnalytics {

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleAnalytics getInstance(Context context) {
        // This stub builds a new instance on each call, unlike the real GoogleAnalytics, which is
        // a singleton.
        return new GoogleAnalytics(context);
    }

    /**
     * Reads the tracking id (the string ga_trackingId) from the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Configuração de analytics inválida", e);
        }
        return new Tracker(trackingId);
    }
}
