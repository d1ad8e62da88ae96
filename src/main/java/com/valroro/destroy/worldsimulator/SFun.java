/*
 * Reads and writes strings in one private preferences file that every instance of this class
 * shares.
 */
package com.valroro.destroy.worldsimulator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: string values stored for good under a key.
 */
public class SFun
{
    private final SharedPreferences prefs;

    public SFun(Context context)
    {
        prefs = context.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored string, or "" when there is none.
     */
    public String getVar(String key)
    {
        return prefs.getString(key, "");
    }

    public void setVar(String key, String value)
    {
        // apply() updates memory at once and the disk later, so a following getVar already sees
        // the value.
        prefs.edit().putString(key, value).apply();
    }
}
