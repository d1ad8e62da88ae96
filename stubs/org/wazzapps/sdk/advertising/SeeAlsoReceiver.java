/*
 * Stand-in for the Wazz advertising SDK, an ad service that is not rebuilt here: receives the
 * SDK's "see also" offers. The stand-in sends none.
 */
package org.wazzapps.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver
{
    void onSeeAlsoReceived(String text, Bitmap image, Runnable open);
}
