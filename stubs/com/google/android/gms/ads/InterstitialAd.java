/*
 * Stand-in for the Google interstitial-ad network behind GAdv, an ad service that is not rebuilt
 * here: a shown ad is logged and closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    public InterstitialAd(Context context)
    {
    }

    public void show()
    {
        // Logs; Google's class displays a loaded ad.
        Log.i("InterstitialAd", "ad shown");
    }
}
