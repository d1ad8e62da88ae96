/*
 * Stand-in for the Unity Ads rewarded-video network behind UAdv, an ad service that is not rebuilt
 * here: a shown ad is logged and counts as watched to its end at once.
 */
package com.unity3d.ads;

import android.content.Context;
import android.util.Log;

public final class UnityAds
{
    public interface Listener
    {
        void onFinish(String placement, boolean completed);
    }

    private UnityAds()
    {
    }

    public static void show(Context context, String placement, Listener listener)
    {
        Log.i("UnityAds", "rewarded ad shown: " + placement);
        // Always completed at once; real Unity Ads waits for playback.
        listener.onFinish(placement, true);
    }
}
