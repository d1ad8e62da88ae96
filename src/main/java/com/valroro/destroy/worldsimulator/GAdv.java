/*
 * Holds one interstitial ad for the activity and shows it later through a handler, so showAD
 * returns at once.
 */
package com.valroro.destroy.worldsimulator;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial ads between rounds.
 */
public class GAdv
{
    private final InterstitialAd interstitial;
    /**
     * Built with the looper of the thread that creates GAdv, so the ad is shown on that thread.
     */
    private final Handler handler = new Handler();

    public GAdv(Activity activity)
    {
        interstitial = new InterstitialAd(activity);
    }

    /**
     * Shows an interstitial ad delayMs milliseconds from now.
     */
    public void showAD(int delayMs)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                interstitial.show();
            }
        }, delayMs);
    }
}
