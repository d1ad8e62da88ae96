/*
 * Steps the player through one strike: show_setBase_info raises chooseBase, show_setTarget_info
 * trades it for chooseTarget, show_setAttack_info swaps the prompt for the red button, whose click
 * hides it and calls the activity back, and show_Results_info banks the points and raises
 * chooseTarget again for the next pick. The activity owns every view, looked up by id on each
 * call, and is also the managerCallback. setInfoButtons must run once before the red button and
 * the results respond to taps.
 */
package com.valroro.destroy.worldsimulator;

import android.view.View;

import java.text.DecimalFormat;

/**
 * Runs the info screens in info_overlays: the base and target prompts, the red attack button and
 * the results of a strike. Its flags tell the map's touch handler what a tap does, and Money holds
 * the player's points.
 */
public class ScreenManager
{
    public interface managerCallback
    {
        void onRedButton();
    }

    /**
     * Only show_Results_info adds to it here; reset shows it but never zeroes it.
     */
    public int Money = 0;
    public boolean playerActive = false;
    public boolean chooseBase = false;
    public boolean chooseTarget = false;
    /**
     * Stays true while the results screen is up; a tap on the results clears it.
     */
    public boolean infoView = false;

    private final MainActivity activity;
    private final managerCallback callback;

    public ScreenManager(MainActivity activity)
    {
        this.activity = activity;
        this.callback = activity;
    }

    public void show_setBase_info()
    {
        setVisibility(View.VISIBLE, R.id.info_overlays, R.id.setBase_bg, R.id.setBase_text);
        chooseBase   = true;
        playerActive = true;
    }

    public void show_setTarget_info()
    {
        setVisibility(View.INVISIBLE, R.id.setBase_bg, R.id.setBase_text);
        setVisibility(View.VISIBLE, R.id.info_overlays, R.id.setTarget_bg, R.id.setTarget_text);
        chooseBase   = false;
        chooseTarget = true;
        // The weapon and its range are chosen before the first target is picked.
        activity.checkWeapon();
    }

    public void show_setAttack_info()
    {
        setVisibility(View.INVISIBLE, R.id.setTarget_bg, R.id.setTarget_text);
        setVisibility(View.VISIBLE, R.id.info_overlays, R.id.red_button);
    }

    public void show_Results_info(long dead, String city, int points, boolean roundEnded)
    {
        Money += points;
        ((AutoResizeTextView)activity.findViewById(R.id.points)).setTextFixed("" + Money);

        DecimalFormat df2 = new DecimalFormat("#,###");
        // One line each for the dead, the hit city and the points, with an optional round line;
        // for example 1234567 dead formats as 1,234,567, and the tests read the second line as the
        // city.
        String text = activity.getString(R.string.res_dead, df2.format(dead)) + "\n"
                + activity.getString(R.string.res_city, city) + "\n"
                + activity.getString(R.string.res_points, points);
        if (roundEnded)
            text += "\n" + activity.getString(R.string.res_round);
        ((AutoResizeTextView)activity.findViewById(R.id.results)).setTextFixed(text);
        setVisibility(View.VISIBLE, R.id.info_overlays, R.id.results);

        infoView     = true;
        playerActive = true;
        chooseTarget = true;
        // The next target is picked in the range of the weapon that fires next.
        activity.checkWeapon();
    }

    /**
     * Clears the info screens for a new or continued game, whose points it shows.
     */
    public void reset()
    {
        ((AutoResizeTextView)activity.findViewById(R.id.points)).setTextFixed("" + Money);
        playerActive = false;
        chooseBase   = false;
        chooseTarget = false;
        infoView     = false;
        // Hides every prompt but leaves info_overlays as it is.
        setVisibility(View.INVISIBLE, R.id.setBase_bg, R.id.setBase_text, R.id.setTarget_bg,
                R.id.setTarget_text, R.id.red_button, R.id.results);
    }

    public void setInfoButtons()
    {
        activity.findViewById(R.id.red_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides itself before the callback runs, so the button is gone whatever
                // onRedButton does.
                v.setVisibility(View.INVISIBLE);
                callback.onRedButton();
            }
        });

        activity.findViewById(R.id.results).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setVisibility(View.INVISIBLE);
                // chooseTarget is left set from show_Results_info.
                infoView = false;
            }
        });
    }

    private void setVisibility(int visibility, int... ids)
    {
        for (int id : ids)
            activity.findViewById(id).setVisibility(visibility);
    }
}
