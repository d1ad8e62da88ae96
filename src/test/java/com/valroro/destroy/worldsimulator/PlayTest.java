/*
 * Plays through the game screen with taps and drags at screen pixels on the 1280 x 720 layout:
 * placing the base, moving the map, picking targets in and out of range, striking with each
 * weapon, buying, and starting over. Deaths are checked as a range of the hit region's share
 * rather than as exact counts.
 */
package com.valroro.destroy.worldsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest extends GameTestBase
{
    /**
     * China's population, the divisor for the share that a strike kills there.
     */
    private static final long CHINA = 1368000000L;

    private void assertBetween(double low, double high, double value)
    {
        assertTrue(low + " <= " + value + " < " + high, low <= value && value < high);
    }

    @Test
    public void newGameStartsWithThreeMissilesAndTheBasePrompt()
    {
        launch();
        click(R.id.button1_start);
        assertTrue(shown(R.id.main));
        assertFalse(shown(R.id.menu));
        assertEquals("3", text(R.id.missles_count));
        assertEquals("0", text(R.id.planes_count));
        assertEquals("0", text(R.id.sputnik_count));
        assertEquals("Alive: 7,340,767,000", text(R.id.alive_text));
        assertTrue(shown(R.id.setBase_text));
        assertFalse(shown(R.id.base));
    }

    @Test
    public void tapPlacesBaseAndCirclesThenAsksForATarget()
    {
        newGameWithBase();
        assertTrue(shown(R.id.base));
        // The base is drawn 8 px left of the tap (960 gives 952); radius sits 125 px above it (230
        // gives 105) and radius_2 250 px to its left (960 gives 710).
        assertEquals(BASE_X - 8, view(R.id.base).getX(), 0);
        assertEquals(BASE_Y - 125, view(R.id.radius).getY(), 0);
        assertEquals(BASE_X - 250, view(R.id.radius_2).getX(), 0);
        assertTrue(shown(R.id.radius));
        assertFalse(shown(R.id.setBase_text));
        assertTrue(shown(R.id.setTarget_text));
    }

    @Test
    public void dragMovesMapAndEverythingOnItAndIsNoTap()
    {
        launch();
        click(R.id.button1_start);
        // A drag of 50, 40 moves the map and places no base.
        touch(600, 500, 650, 540);
        assertFalse(shown(R.id.base));
        assertTrue(shown(R.id.setBase_text));

        // Tap and strike are shifted by the same 50, 40, so they hit the map points that the
        // unshifted taps would.
        tap(BASE_X + 50, BASE_Y + 40);
        strike(1040 + 50, 240 + 40);
        View mark = ((RelativeLayout)view(R.id.marks_layout)).getChildAt(0);
        float markX = mark.getX(), baseY = view(R.id.base).getY(), radiusX = view(R.id.radius_2).getX();

        touch(600, 500, 570, 480);
        // The second drag of -30, -20 leaves both maps at 50 - 30 = 20 and 40 - 20 = 20, and
        // shifts the mark, base and circle by the same amount.
        assertEquals(20, view(R.id.map).getX(), 0);
        assertEquals(20, view(R.id.color_map).getY(), 0);
        assertEquals(markX - 30, mark.getX(), 0);
        assertEquals(baseY - 20, view(R.id.base).getY(), 0);
        assertEquals(radiusX - 30, view(R.id.radius_2).getX(), 0);
        // A drag picks no target.
        assertFalse(shown(R.id.red_button));
    }

    @Test
    public void targetInRangeShowsAttackOutOfRangeWarns()
    {
        newGameWithBase();
        // Far from the base at 960, 230, so out of a missile's range.
        tap(700, 460);
        assertEquals(activity.getString(R.string.outof), text(R.id.info_text));
        assertEquals(Color.RED, ((TextView)view(R.id.info_text)).getCurrentTextColor());
        assertFalse(shown(R.id.red_button));

        tap(1000, 215);
        assertTrue(shown(R.id.red_button));
        assertFalse(shown(R.id.setTarget_text));
    }

    @Test
    public void missileKillsPartOfTheRegionAndEarnsPoints()
    {
        newGameWithBase();
        long dead = strike(1000, 215);
        assertBetween(0.2, 0.4, dead / (double)CHINA);
        // One point per whole million killed plus 10: 410,000,000 dead gives 420.
        assertEquals(dead / 1000000 + 10, points());
        assertEquals("2", text(R.id.missles_count));
        String[] results = text(R.id.results).split("\n");
        assertTrue(shown(R.id.results));
        // The second results line reads "Hit: " followed by a city from the china array.
        String city = results[1].substring("Hit: ".length());
        assertTrue(city, Arrays.asList(activity.getResources().getStringArray(R.array.china)).contains(city));
    }

    @Test
    public void buyingNeedsThePrice()
    {
        newGameWithBase();
        // With 0 points the purchase does nothing.
        click(R.id.buy_1);
        assertEquals("3", text(R.id.missles_count));

        click(R.id.get_more_points);
        // An ad's 500 points buy no satellite and one 100-point missile, and then no plane with
        // the 400 left.
        click(R.id.buy_3);
        assertEquals("0", text(R.id.sputnik_count));
        click(R.id.buy_1);
        assertEquals("4", text(R.id.missles_count));
        assertEquals(400, points());
        click(R.id.buy_2);
        assertEquals("0", text(R.id.planes_count));
        assertEquals(400, points());
    }

    @Test
    public void roundOfMissilesPlaneAndSatellite()
    {
        newGameWithBase();
        for (int i = 0; i < 3; i++)
            click(R.id.get_more_points);
        click(R.id.buy_2);
        click(R.id.buy_3);
        strikeThreeMissiles();
        assertEquals("0", text(R.id.missles_count));
        assertEquals(R.drawable.menu_up_plane_active, image(R.id.menu_up_plane));
        // radius_2 is shown once the plane is the next weapon.
        assertTrue(shown(R.id.radius_2));

        // Australia lies beyond a missile's range but within a plane's.
        assertBetween(0.4, 0.6, strike(1100, 420) / 24000000.0);
        assertEquals(R.drawable.menu_up_sputnik_active, image(R.id.menu_up_sputnik));

        long before = alive();
        strike(650, 190);
        // The satellite leaves 10% to 30% of the world alive, switches the map to gmap and ends
        // the round, which restores one missile and the bomb icon.
        assertBetween(0.1, 0.3, alive() / (double)before);
        assertEquals(R.drawable.gmap, image(R.id.map));
        assertTrue(text(R.id.results).contains(activity.getString(R.string.earth)));
        assertTrue(text(R.id.results).contains(activity.getString(R.string.res_round)));
        assertEquals("1", text(R.id.missles_count));
        assertEquals(R.drawable.menu_up_bomb_active, image(R.id.menu_up_bomb));
    }

    @Test
    public void roundAllowsThreeMissilesWhateverTheStock()
    {
        newGameWithBase();
        strike(1000, 215);
        click(R.id.buy_1);
        strike(1040, 240);
        // The missile bought mid-round does not stretch the round past three strikes.
        assertFalse(text(R.id.results).contains(activity.getString(R.string.res_round)));
        strike(930, 200);
        assertTrue(text(R.id.results).contains(activity.getString(R.string.res_round)));
        // One missile was left over, and the round's end gives one more.
        assertEquals("2", text(R.id.missles_count));
    }

    @Test
    public void rangeExcludesItsLimitAndTheOceanKillsNobody()
    {
        launch();
        click(R.id.button1_start);
        // The base view lands at (100, 100); range is measured from there.
        tap(108, 108);
        // 75 right and 100 down from (100, 100) is exactly 125 away, on the limit, so no red
        // button appears.
        tap(175, 200);
        assertFalse(shown(R.id.red_button));
        // 74, 99 is about 123.6 away, inside the range: the missile is spent over the ocean,
        // killing nobody and earning nothing.
        assertEquals(0, strike(174, 199));
        assertEquals(0, points());
        assertEquals("2", text(R.id.missles_count));
    }

    @Test
    public void newGameAfterAPlaneWasChosenStartsAfreshWithTheMissile()
    {
        spendMissilesWithAPlaneBought();
        assertEquals(R.drawable.menu_up_plane_active, image(R.id.menu_up_plane));

        activity.onBackPressed();
        // After back the start button reads Continue, so button1_st is the one that starts a new
        // game.
        click(R.id.button1_st);
        assertEquals(0, ((RelativeLayout)view(R.id.marks_layout)).getChildCount());
        assertFalse(shown(R.id.base));
        assertEquals("Alive: 7,340,767,000", text(R.id.alive_text));
        assertEquals(0, points());

        tap(BASE_X, BASE_Y);
        assertTrue(strike(1000, 215) > 0);
        // The fresh game fires its missile from the new base, leaving 2 of 3.
        assertEquals("2", text(R.id.missles_count));
    }
}
