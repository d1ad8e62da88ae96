/*
 * Stand-in for the Wazz advertising SDK, an ad service that is not rebuilt here: an activity that
 * the SDK tracks.
 */
package org.wazzapps.sdk;

import android.content.Context;

public interface WazzTrackedActivity
{
    Context getContext();

    String getActivityName();
}
