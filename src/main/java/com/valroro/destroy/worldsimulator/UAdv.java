/*
 * addIDs fills the two parallel arrays up to the size given to the constructor, commitIDs then
 * puts each image on its button and shows it, and showUnityAd plays the placement "rewarded_" plus
 * the index, paying GOLD through the callback only for a view that completed.
 */
package com.valroro.destroy.worldsimulator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.unity3d.ads.UnityAds;

/**
 * The rewarded-ad buttons. Each registered button gets its image and plays a rewarded ad; an ad
 * watched to its end is reported through UAdvCallback.
 */
public class UAdv
{
    public interface UAdvCallback
    {
        void onAdFinished(int gold);
    }

    /**
     * Points that one watched ad is worth.
     */
    private static final int GOLD = 500;

    private final Activity activity;
    private final Context context;
    private final UAdvCallback callback;
    private final int[] drawables;
    private final int[] viewIds;
    /**
     * The next free slot; an addIDs call beyond the constructor's size throws
     * ArrayIndexOutOfBoundsException.
     */
    private int count = 0;

    public UAdv(Activity activity, Context context, UAdvCallback callback, int buttons)
    {
        this.activity = activity;
        this.context  = context;
        this.callback = callback;
        drawables     = new int[buttons];
        viewIds       = new int[buttons];
    }

    public void addIDs(int drawable, int viewId)
    {
        drawables[count] = drawable;
        viewIds[count]   = viewId;
        count++;
    }

    public void commitIDs()
    {
        for (int i = 0; i < count; i++)
        {
            // Each registered view must be an ImageView, or this cast throws.
            ImageView button = (ImageView)activity.findViewById(viewIds[i]);
            button.setImageResource(drawables[i]);
            button.setVisibility(View.VISIBLE);
        }
    }

    public void showUnityAd(int index)
    {
        // Index 2 plays the placement rewarded_2.
        UnityAds.show(context, "rewarded_" + index, new UnityAds.Listener()
        {
            @Override
            public void onFinish(String placement, boolean completed)
            {
                // A skipped or failed ad pays nothing.
                if (completed)
                    callback.onAdFinished(GOLD);
            }
        });
    }
}
