/*
 * Launches MainActivity through its full lifecycle, reads and clicks its views by id, sends touch
 * gestures through the window and advances the main looper so that posted and delayed work runs.
 * The game helpers build on one another: newGameWithBase starts a game and places the base, strike
 * fires at a target and measures the deaths from the Alive counter, and the later helpers chain
 * strikes and purchases. activity is set only by launch, so every view helper needs launch, or a
 * helper that calls it, to run first.
 */
package com.valroro.destroy.worldsimulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts MainActivity as the app does, on the 1280 x 720 landscape screen it is drawn for, and
 * plays it through its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase
{
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpHost()
    {
        // Every media source is reported as 1000 ms long and ready with no delay, so the menu
        // music can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected MainActivity launch()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity   = controller.get();
        return activity;
    }

    /**
     * Stops the running activity, which saves the game, and launches a new one.
     */
    protected MainActivity relaunch()
    {
        controller.pause().stop().destroy();
        return launch();
    }

    protected View view(int id)
    {
        return activity.findViewById(id);
    }

    protected String text(int id)
    {
        return ((TextView)view(id)).getText().toString();
    }

    protected boolean shown(int id)
    {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected int image(int id)
    {
        // The resource id that the shadow recorded when the drawable was made, compared against
        // R.drawable ids.
        return shadowOf(((ImageView)view(id)).getDrawable()).getCreatedFromResId();
    }

    protected void click(int id)
    {
        view(id).performClick();
        idle(0);
    }

    protected void idle(long ms)
    {
        // Always advances 50 ms more than asked, so idle(0) still runs work that falls due within
        // 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 50));
    }

    /**
     * A finger goes down at the first point, moves through the others and lifts at the last.
     */
    protected void touch(float... xy)
    {
        // All events share this down time, so together they form one gesture.
        long t = SystemClock.uptimeMillis();
        int n  = xy.length / 2;
        for (int i = 0; i < n; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(t, action, xy[2 * i], xy[2 * i + 1]);
        }
        // The lift repeats the last pair: touch(600, 500, 650, 540) sends down at 600,500, then
        // move and up at 650,540, while tap sends only down and up. A trailing odd value is
        // ignored, and an empty call throws.
        send(t, MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1]);
    }

    private void send(long downTime, int action, float x, float y)
    {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    protected void tap(float x, float y)
    {
        touch(x, y);
    }

    /**
     * The base's place: the tap lands in China, and China's other points lie in missile range.
     */
    protected static final float BASE_X = 960, BASE_Y = 230;

    protected void newGameWithBase()
    {
        launch();
        click(R.id.button1_start);
        tap(BASE_X, BASE_Y);
    }

    /**
     * Picks the target at x, y and fires at it; returns the people that it killed.
     */
    protected long strike(float x, float y)
    {
        long before = alive();
        tap(x, y);
        click(R.id.red_button);
        // With idle's margin the looper moves on 5650 ms, so the delayed work that the button
        // started has run before alive() is read again.
        idle(5600);
        return before - alive();
    }

    /**
     * Spends a round's three missiles on China.
     */
    protected void strikeThreeMissiles()
    {
        strike(1000, 215);
        strike(1040, 240);
        strike(930, 200);
    }

    /**
     * Buys a plane with an ad's points and spends the missiles, so that the plane comes next.
     */
    protected void spendMissilesWithAPlaneBought()
    {
        newGameWithBase();
        click(R.id.get_more_points);
        click(R.id.buy_2);
        strikeThreeMissiles();
    }

    protected long alive()
    {
        // Keeps only the digits: "Alive: 7,340,767,000" gives 7340767000.
        return Long.parseLong(text(R.id.alive_text).replaceAll("[^0-9]", ""));
    }

    protected int points()
    {
        return Integer.parseInt(text(R.id.points));
    }
}
