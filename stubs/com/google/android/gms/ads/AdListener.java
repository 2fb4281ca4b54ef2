package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdListener (no registry here serves Play services). The
 * stand-in ads only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
