package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdListener (no registry here serves Play services). The
 * callbacks keep the names that the app calls: a() loaded, b() opened, c() closed, d() left the app.
 * The stand-in ads only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
