/*
 * Stand-in for the Wazz advertising SDK, an ad service that is not rebuilt here. Nothing is
 * loaded; a shown ad is logged and closes at once through the activity's onAdClosed().
 */
package org.wazzapps.sdk;

import android.app.Activity;
import android.util.Log;

import org.wazzapps.sdk.advertising.AdCloseDelegate;

public class WazzAdvertising
{
    private final Activity activity;

    public WazzAdvertising(Activity activity)
    {
        this.activity = activity;
    }

    public void loadAd()
    {
    }

    public void showAd()
    {
        Log.i("WazzAdvertising", "ad shown");
        if (activity instanceof AdCloseDelegate)
            ((AdCloseDelegate)activity).onAdClosed();
    }
}
