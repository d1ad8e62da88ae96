package com.valroro.destroy.worldsimulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends GameTestBase
{
    @Test
    public void menuOffersNewWithoutSaveAndContinueWithOne()
    {
        launch();
        assertTrue(shown(R.id.menu));
        assertFalse(shown(R.id.main));
        assertFalse(shown(R.id.button1_st));
        assertEquals(R.drawable.b_new_big, image(R.id.button1_start));
        assertTrue(activity.mp.isPlaying());
        assertTrue(activity.mp.isLooping());

        click(R.id.button1_start);
        relaunch();
        assertTrue(shown(R.id.menu));
        assertTrue(shown(R.id.button1_st));
        assertEquals(R.drawable.b_continue, image(R.id.button1_start));
    }
}
