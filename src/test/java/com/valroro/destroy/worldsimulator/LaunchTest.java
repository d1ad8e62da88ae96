/*
 * Checks the menu after a launch and a relaunch: New while no game is saved, Continue plus an
 * extra button once one is, and looping music that restarts after a stop.
 */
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

        // Leaving the menu and coming back plays the music again.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.mp.isPlaying());

        // Leaving without a game keeps New.
        relaunch();
        assertFalse(shown(R.id.button1_st));
        assertEquals(R.drawable.b_new_big, image(R.id.button1_start));

        // Starting a game is enough for the relaunch to save one.
        click(R.id.button1_start);
        relaunch();
        assertTrue(shown(R.id.menu));
        // button1_st appears only once a game is saved.
        assertTrue(shown(R.id.button1_st));
        assertEquals(R.drawable.b_continue, image(R.id.button1_start));
    }
}
