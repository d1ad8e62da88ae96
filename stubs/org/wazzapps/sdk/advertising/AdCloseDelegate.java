/*
 * Stand-in for the Wazz advertising SDK, an ad service that is not rebuilt here: told when a shown
 * ad closes.
 */
package org.wazzapps.sdk.advertising;

public interface AdCloseDelegate
{
    void onAdClosed();
}
