/*
 * Checks what surrounds play: ad rewards, statistics, sound, the more-games link, the back key,
 * the interstitial schedule, saving and restoring a game, the preferences store and text fitting.
 * Ads are counted from the log, where each network writes one line under its tag for every ad it
 * shows.
 */
package com.valroro.destroy.worldsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SessionTest extends GameTestBase
{
    private int adsShown(String network)
    {
        // ShadowLog keeps every log call made during the test, so this counts the ads the named
        // network showed.
        return ShadowLog.getLogsForTag(network).size();
    }

    @Test
    public void watchedAdGivesFiveHundredPoints()
    {
        newGameWithBase();
        assertEquals(R.drawable.b_get500, image(R.id.get_more_points));
        click(R.id.get_more_points);
        // From 0 to 500: one completed ad pays UAdv's GOLD.
        assertEquals(500, points());
    }

    @Test
    public void statisticsShowKilledAndPointsUntilBack()
    {
        newGameWithBase();
        long dead = strike(1000, 215);
        int won   = points();
        activity.onBackPressed();

        click(R.id.button3_stats);
        assertTrue(shown(R.id.statistics_layout));
        // Grouped with the same #,### pattern as the results screen.
        assertEquals("Killed: " + new DecimalFormat("#,###").format(dead), text(R.id.stats_killed));
        assertEquals("Points: " + won, text(R.id.stats_money));
        activity.onBackPressed();
        assertFalse(shown(R.id.statistics_layout));
        // The first back only closes the statistics; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void soundButtonMutesAndUnmutes()
    {
        launch();
        click(R.id.sound);
        assertEquals(R.drawable.b_voice2, image(R.id.sound));
        // Muting sets the player's volume to 0, and unmuting sets it back to 1.
        assertEquals(0, shadowOf(activity.mp).getLeftVolume(), 0);
        click(R.id.sound);
        assertEquals(R.drawable.b_voice1, image(R.id.sound));
        assertEquals(1, shadowOf(activity.mp).getLeftVolume(), 0);
    }

    @Test
    public void moreGamesOpensTheStoreOrElseTheWebPage()
    {
        launch();
        click(R.id.button2_more);
        // Without activity checks Robolectric records any started intent, so the market intent is
        // seen even with no store installed.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Without a store app only the browser takes the address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Games"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        click(R.id.button2_more);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backLeavesResultsAndGameThenClosesTheMenu()
    {
        newGameWithBase();
        strike(1000, 215);
        activity.onBackPressed();
        assertFalse(shown(R.id.info_overlays));
        assertTrue(shown(R.id.menu));
        assertFalse(shown(R.id.main));
        assertEquals(R.drawable.b_continue, image(R.id.button1_start));
        // Leaving the game shows one Wazz ad.
        assertEquals(1, adsShown("WazzAdvertising"));

        activity.onBackPressed();
        // From the menu, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialsFollowTheGamesCount()
    {
        newGameWithBase();
        strikeThreeMissiles();
        // The round's end is the first count: an interstitial.
        assertEquals(1, adsShown("InterstitialAd"));
        // Back then counts twice: no Wazz ad at the second, an interstitial at the third.
        activity.onBackPressed();
        // Gives the delayed showAD post time to run.
        idle(300);
        assertEquals(0, adsShown("WazzAdvertising"));
        assertEquals(2, adsShown("InterstitialAd"));

        click(R.id.button1_start);
        assertTrue(shown(R.id.main));
        // The game still plays after both ads.
        assertTrue(strike(1000, 215) > 0);
    }

    @Test
    public void stopSavesAndContinueBringsTheGameBack()
    {
        spendMissilesWithAPlaneBought();
        String alive = text(R.id.alive_text);
        int won      = points();
        float baseX  = view(R.id.base).getX();

        relaunch();
        click(R.id.button1_start);
        assertEquals(alive, text(R.id.alive_text));
        // One mark per strike comes back, and the base returns to where it was.
        assertEquals(3, ((RelativeLayout)view(R.id.marks_layout)).getChildCount());
        assertEquals(baseX, view(R.id.base).getX(), 0);
        assertEquals("0", text(R.id.missles_count));
        // The missiles are spent, and the bought plane is kept as the active weapon.
        assertEquals("1", text(R.id.planes_count));
        assertEquals(won, points());
        assertEquals(R.drawable.menu_up_plane_active, image(R.id.menu_up_plane));
        // The plane reaches Australia, which a missile could not, and its points add to the saved.
        assertTrue(strike(1100, 420) > 0);
        assertTrue(points() > won);

        activity.onBackPressed();
        click(R.id.button3_stats);
        // Kills are counted in the statistics of the restored game.
        assertFalse(text(R.id.stats_killed).equals("Killed: 0"));
    }

    @Test
    public void preferencesKeepValuesAndAnswerEmptyForMissingKeys()
    {
        SFun func = new SFun(RuntimeEnvironment.getApplication());
        // A missing key gives SFun's default rather than null.
        assertEquals("", func.getVar("missing"));
        func.setVar("points", "42");
        // A second instance reads the value, since both open the same file.
        assertEquals("42", new SFun(RuntimeEnvironment.getApplication()).getVar("points"));
    }

    @Test
    public void textShrinksToFitAndGrowsBackToTheLayoutSize()
    {
        launch();
        AutoResizeTextView info = (AutoResizeTextView)view(R.id.info_text);
        float layoutSize = info.getTextSize();
        info.setTextFixed("A message far too long for the top bar of the game screen");
        // A long text shrinks below the layout size until it is no wider than the view.
        assertTrue(info.getTextSize() < layoutSize);
        assertTrue(info.getPaint().measureText(info.getText().toString()) <= info.getWidth());
        info.setTextFixed("Short");
        // Each fit starts from the layout size, so a short text gets that size back.
        assertEquals(layoutSize, info.getTextSize(), 0);
    }
}
