/*
 * Splash screen that tries a full-screen ad and then opens MainActivity, finishing itself.
 * onCreate schedules a 9-second timeout and starts loadAd. MainActivity opens when the ad closes,
 * when loading fails while still waiting, or when the timeout fires while still waiting. The
 * waitingForAd flag keeps the failure and timeout paths from acting once the ad has been shown or
 * MainActivity has been opened.
 */
package com.dorvolor.listasiptvpro.atividades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dorvolor.listasiptvpro.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TelaInicialActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Set right after loadAd. goToMain clears it, and so do the ready callback when it acts and
     * leaving this screen.
     */
    boolean waitingForAd = false;

    /**
     * A new interstitial is created on each call, and the flag is raised as soon as loading
     * starts.
     */
    private void loadAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_tela_cheia));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("71440D31977DD69AE4A954199A935758")
                .build();

        interstitialAd.loadAd(adRequest);
        waitingForAd = true;

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // A failure that arrives after the ad was shown or after the timeout does nothing.
                if (waitingForAd) {
                    goToMain();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad always continues, since closing only follows a shown ad.
                goToMain();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            // Metodo chamado quando o anuncio estiver pronto
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded() && waitingForAd) {
                    waitingForAd = false;
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Clearing the flag first turns a pending timeout or a late failure into a no-op. finish keeps
     * back navigation from MainActivity from returning here.
     */
    private void goToMain() {
        waitingForAd = false;
        startActivity(new Intent(TelaInicialActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_inicial);

        // The background thread only posts to the UI thread, where the Handler is created. For
        // example, if the ad shows at 3 s the flag is already false, and the 9000 ms check does
        // nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (waitingForAd) {
                                    goToMain();
                                }
                            }
                        }, 9000L);
                    }
                });
            }
        }).start();

        // Runs after the timeout is scheduled; the flag it raises is what the timeout checks when
        // it fires.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Once the user has left, neither the timeout nor the ad opens MainActivity.
        waitingForAd = false;
        super.onDestroy();
    }
}
