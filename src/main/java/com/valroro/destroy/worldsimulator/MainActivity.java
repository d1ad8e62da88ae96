/*
 * Runs a landscape map game in one activity: the player places a base, taps a target within the
 * current weapon's range, fires, and watches regional populations fall. The map's touch listener
 * handles dragging, base placement and target choice. onRedButton, checkWeapon and useWeapon pick
 * and spend a missile, plane or satellite, then post the strike and report steps on one Handler.
 * The statistics map, weapon counters, marks, base position and rad_N are the shared state:
 * getStats fills them from defaults or from SFun variables, and setStats writes them back on stop
 * and at each round end. ScreenManager flags (chooseBase, chooseTarget, playerActive, infoView)
 * and its Money field decide what a tap, purchase or back press does.
 */
package com.valroro.destroy.worldsimulator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;
import org.wazzapps.sdk.advertising.AdCloseDelegate;
import org.wazzapps.sdk.advertising.SeeAlsoReceiver;

public class MainActivity extends AppCompatActivity implements WazzTrackedActivity, SeeAlsoReceiver, AdCloseDelegate, UAdv.UAdvCallback, ScreenManager.managerCallback
{
    /**
     * Static, so the values that onSeeAlsoReceived stores here are shared by every instance of
     * this class rather than held per activity.
     */
    public static String advStr = "";
    public static Runnable advRun = null;

    private GAdv adV;
    private UAdv uAdv;
    private WazzAdvertising wazzAdvertising;
    /**
     * One counter is shared by menu returns, info-overlay closes and round ends, and the modulo
     * checks on it decide when an ad is shown. Every one of those events increments it, so they
     * affect each other's timing.
     */
    private int countGames = 0;
    private ScreenManager scrManager;
    private SFun func;

    private AutoResizeTextView missles_count_view;
    private AutoResizeTextView planes_count_view;
    private AutoResizeTextView sputnik_count_view;
    private AutoResizeTextView info_text;
    private SoundPool sp;
    /**
     * Slots 1 to 9 hold SoundPool load ids and slot 0 stays 0. The indexes match the "sound N"
     * numbers in the comments below.
     */
    private int[] soundID;
    public MediaPlayer mp;
    /**
     * When false, each sp.play call is skipped and the music volume is set to 0. Only the sound
     * button flips it.
     */
    private boolean sound = true;
    private Animation fade_out;
    private int dischargeSound;

    //Game variables
    private int MaxStat = 0;
    /**
     * Set by chooseTargetColor from a string resource, or empty when the tapped colour has no
     * resource. onRedButton uses the value both as a statistics key and as an array resource name,
     * so those names must match.
     */
    private String currentCountry;
    /**
     * Raw screen coordinates of the last accepted target, used to place the explosion and mark.
     * The satellite strike overwrites them with 640,360.
     */
    private float att_x;
    private float att_y;
    /**
     * Colour-coded copy of the map whose pixel colours identify regions. It is moved together with
     * the visible map so that a tap reads the colour under the same spot.
     */
    private ImageView map_color;
    private ImageView base;
    private ImageView rad_attack;
    private ImageView rad_attack_2;
    private ImageView rad_attack_3;
    private HashMap<String, String> statistics_log = new HashMap<>();
    /**
     * Remaining population per region key, with the same 30 keys in both branches of getStats.
     * Each strike subtracts its dead here, and setStats saves every entry under its key.
     */
    private HashMap<String, Long> statistics = new HashMap<>();
    private final Handler handler = new Handler();
    /**
     * The *_count fields are the weapons the player owns; the *_spent fields count uses in the
     * current round and are capped at 3 missiles, 2 planes and 1 satellite.
     */
    private int missles_count;
    private int planes_count;
    private int sputnik_count;
    private int missles_spent;
    private int planes_spent;
    private int sputnik_spent;
    /**
     * Weapon mode set by checkWeapon: 0 missile, 1 plane, 2 satellite, 3 none left. It picks the
     * visible range overlay, the kill fraction and the report path.
     */
    int rad_N = 0;
    /**
     * Range in pixels used by chooseTargetColor: 125 for a missile, 250 for a plane and 12500 for
     * a satellite, which covers any point on the screen.
     */
    private float current_r = 125;
    /**
     * allDead is the running total killed over all rounds and is saved as "dead". population0 is
     * the sum of the statistics values, recomputed by getStats and reduced by each strike.
     */
    long allDead = 0;
    long population0 = 0;
    /**
     * explosions keeps every explosion view that onRedButton creates. marks holds the crater marks
     * on the map; they are dragged with the map, saved by position in setStats and rebuilt in
     * getStats.
     */
    private ArrayList<ImageView> explosions = new ArrayList<>();
    private ArrayList<ImageView> marks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Enable features
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must be called before any content is set, so these window calls
        // come before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Set layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //init async task
        try
        {
            // Loads the AsyncTask class now, on the main thread; any failure is swallowed, so this
            // step never stops onCreate.
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore)
        {
        }

        //Ads
        adV = new GAdv(this);

        //Ad's unityAdvertising
        uAdv = new UAdv(this, this, this, 1);
        // Registers the reward button's drawable and view id with uAdv and commits them; that
        // button's click handler later calls showUnityAd(0).
        uAdv.addIDs(R.drawable.b_get500, R.id.get_more_points);
        uAdv.commitIDs();

        //Wazz advertising
        wazzAdvertising = new WazzAdvertising(this);
        // Loads an ad at start-up; onBackPressed shows it on every third return to the menu.
        wazzAdvertising.loadAd();

        //Screen manager
        scrManager = new ScreenManager(this);

        //Screen setup
        func = new SFun(this);
        // setStats writes "saveExists", so this is true once any game has been saved. getStats
        // reads this flag, so it must be set before getStats is called.
        prevGameExists = !(func.getVar("saveExists").equals(""));
        missles_count_view = findViewById(R.id.missles_count);
        planes_count_view  = findViewById(R.id.planes_count);
        sputnik_count_view = findViewById(R.id.sputnik_count);
        info_text          = findViewById(R.id.info_text);
        map_color          = findViewById(R.id.color_map);
        base               = findViewById(R.id.base);
        rad_attack         = findViewById(R.id.radius);
        rad_attack_2       = findViewById(R.id.radius_2);
        rad_attack_3       = findViewById(R.id.satelite_overlay);

        //Sounds
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundID = new int[10];
        soundID[1] = sp.load(this, R.raw.button, 1);
        soundID[2] = sp.load(this, R.raw.red_button, 1);
        soundID[3] = sp.load(this, R.raw.buy_weapon, 1);
        soundID[4] = sp.load(this, R.raw.outofreach, 1);
        soundID[5] = sp.load(this, R.raw.nuke, 1);
        soundID[6] = sp.load(this, R.raw.report, 1);
        soundID[7] = sp.load(this, R.raw.sat_report, 1);
        soundID[8] = sp.load(this, R.raw.satelite, 1);
        soundID[9] = sp.load(this, R.raw.siren, 1);
        mp = MediaPlayer.create(this, R.raw.new1);
        // The menu music loops. The start buttons pause it, and onBackPressed and onResume start
        // it again.
        mp.setLooping(true);

        //RNG
        rng = new Random();

        //Load saved or initial population data
        getStats();

        // With a save, the main button continues the game and a separate button starts over.
        // Without a save, only the new-game button is shown.
        if (prevGameExists)
        {
            findViewById(R.id.button1_st).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.button1_start)).setImageResource(R.drawable.b_continue);
        }
        else
        {
            findViewById(R.id.button1_st).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.button1_start)).setImageResource(R.drawable.b_new_big);
        }

        findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mp.pause();
                //Play sound 1
                if(sound) sp.play(soundID[1],
                        1, 1, 0, 0, 1);

                ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb_active);
                ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
                ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

                // New game: three missiles, no other weapons and zero points, after which the
                // player must place a base. prevGameExists becomes true so that the next onStop
                // saves this game.
                if (!prevGameExists)
                {
                    missles_count  = 3;
                    planes_count   = 0;
                    sputnik_count  = 0;
                    missles_spent  = 0;
                    planes_spent   = 0;
                    sputnik_spent  = 0;
                    scrManager.Money = 0;

                    //init set base
                    scrManager.show_setBase_info();
                    prevGameExists = true;
                }
                else
                {
                    // Continue: getStats has already restored the base and circles, so base
                    // placement is skipped. The prompts are hidden, checkWeapon restores the range
                    // and icons from rad_N, and the player goes straight to choosing a target.
                    findViewById(R.id.setBase_bg).setVisibility(View.INVISIBLE);
                    findViewById(R.id.setBase_text).setVisibility(View.INVISIBLE);
                    findViewById(R.id.setTarget_bg).setVisibility(View.INVISIBLE);
                    findViewById(R.id.setTarget_text).setVisibility(View.INVISIBLE);

                    checkWeapon();

                    scrManager.reset();
                    scrManager.playerActive  = true;
                    scrManager.chooseTarget  = true;
                }

                missles_count_view.setTextFixed("" + missles_count);
                planes_count_view.setTextFixed("" + planes_count);
                sputnik_count_view.setTextFixed("" + sputnik_count);

                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.main).setVisibility(View.VISIBLE);

                updatePopulation();
            }
        });

        findViewById(R.id.button1_st).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mp.pause();
                //Play sound 1
                if(sound) sp.play(soundID[1],
                        1, 1, 0, 0, 1);

                ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb_active);
                ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
                ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

                // Starting over resets all counters, including rad_N and allDead, which the
                // new-game branch of the main button leaves unchanged.
                missles_count  = 3;
                planes_count   = 0;
                sputnik_count  = 0;
                missles_spent  = 0;
                planes_spent   = 0;
                sputnik_spent  = 0;
                rad_N          = 0;
                allDead        = 0;

                missles_count_view.setTextFixed("" + missles_count);
                planes_count_view.setTextFixed("" + planes_count);
                sputnik_count_view.setTextFixed("" + sputnik_count);
                scrManager.Money = 0;

                scrManager.reset();

                ((ImageView)findViewById(R.id.map)).setImageResource(R.drawable.map);
                marks.clear();
                ((RelativeLayout)findViewById(R.id.marks_layout)).removeAllViews();
                base.setVisibility(View.INVISIBLE);
                rad_attack.setVisibility(View.INVISIBLE);
                rad_attack_2.setVisibility(View.INVISIBLE);
                rad_attack_3.setVisibility(View.INVISIBLE);

                // Cleared so that getStats loads the default populations instead of reading the
                // save. It is set back to true afterwards so that the next onStop overwrites the
                // old save.
                prevGameExists = false;
                //Reset population data
                getStats();

                //init set base
                scrManager.show_setBase_info();
                prevGameExists = true;

                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.main).setVisibility(View.VISIBLE);

                updatePopulation();
            }
        });

        findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mp.pause();
                //Play sound 1
                if(sound) sp.play(soundID[1],
                        1, 1, 0, 0, 1);
                // Opens a store search through the market scheme. If no activity handles that
                // scheme, it falls back to the web search URL; that second call has no handler of
                // its own.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Sample Games")));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:Sample Games")
                    ));
                }
            }
        });

        findViewById(R.id.button3_stats).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Play sound 1
                if(sound) sp.play(soundID[1],
                        1, 1, 0, 0, 1);

                // Groups digits by the default locale, so for example 12600000 prints as
                // "12,600,000" in English.
                DecimalFormat df2 = new DecimalFormat("#,###");

                //Init results
                ((AutoResizeTextView)findViewById(R.id.stats_killed)).setTextFixed(getString(R.string.st_kill, df2.format(allDead)));
                ((AutoResizeTextView)findViewById(R.id.stats_money)).setTextFixed(getString(R.string.st_poin, scrManager.Money));

                //Show report
                findViewById(R.id.statistics_layout).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.sound).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SoundPool's autoPause and autoResume act on all of its streams. The music is
                // muted by volume instead of being paused, so it keeps its loop position.
                sound = !sound;

                if(sound)
                {
                    ((ImageView)v).setImageResource(R.drawable.b_voice1);
                    sp.autoResume();
                    mp.setVolume(1,
                            1);
                }
                else
                {
                    ((ImageView)v).setImageResource(R.drawable.b_voice2);
                    sp.autoPause();
                    mp.setVolume(0,
                            0);
                }
            }

        });

        findViewById(R.id.get_more_points).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Play button sound
                if(sound) sp.play(soundID[1],
                        1, 1, 0, 0, 1);

                //show advertising
                uAdv.showUnityAd(0);
            }
        });

        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views behind it; only the back key closes it.
        findViewById(R.id.statistics_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        findViewById(R.id.map).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // While playerActive is false, for example during the satellite strike, touches
                // are ignored, but the listener still returns true.
                if (scrManager.playerActive)
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:

                            // dX and dY are the offset from the finger to the map's top-left
                            // corner, so the map follows the finger with the same grip. x0 and y0
                            // track the last finger position for incremental moves, and absX and
                            // absY keep the down point to tell a tap from a drag.
                            dX = v.getX() - event.getRawX();
                            dY = v.getY() - event.getRawY();
                            x0 = absX = event.getRawX();
                            y0 = absY = event.getRawY();
                            //Play sound 1
                            if (sound) sp.play(soundID[1],
                                    1, 1, 0, 0, 1);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            //move points

                            if (Math.abs(event.getRawX() + dX - v.getX()) > 1 || Math.abs(event.getRawY() + dY - v.getY()) > 1)
                            {
                                float x = event.getRawX();
                                float y = event.getRawY();

                                //View move
                                v.animate()
                                        .x(dX + x)
                                        .y(dY + y)
                                        .setDuration(0)
                                        .start();

                                // The map and colour map are placed absolutely from the grip
                                // offset, while the base, circles and marks are shifted by the
                                // change since the last event. For example, with x0 at 200 and x
                                // at 210, a base at x 300 moves to 310. A duration of 0 makes each
                                // step instant.
                                map_color.animate()
                                        .x(dX + x)
                                        .y(dY + y)
                                        .setDuration(0)
                                        .start();

                                base.animate()
                                        .x(base.getX() + x - x0)
                                        .y(base.getY() + y - y0)
                                        .setDuration(0)
                                        .start();

                                rad_attack.animate()
                                        .x(rad_attack.getX() + x - x0)
                                        .y(rad_attack.getY() + y - y0)
                                        .setDuration(0)
                                        .start();

                                rad_attack_2.animate()
                                        .x(rad_attack_2.getX() + x - x0)
                                        .y(rad_attack_2.getY() + y - y0)
                                        .setDuration(0)
                                        .start();

                                for (ImageView mark : marks)
                                {
                                    mark.animate()
                                            .x(mark.getX() + x - x0)
                                            .y(mark.getY() + y - y0)
                                            .setDuration(0)
                                            .start();
                                }
                                // Updating the last position here keeps the next move's delta
                                // relative to this event rather than to the down point.
                                x0 = event.getRawX();
                                y0 = event.getRawY();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release within one pixel of the down point counts as a tap.
                            // Anything else was a drag and selects nothing.
                            if (Math.abs(event.getRawX() - absX) < 1 && Math.abs(event.getRawY() - absY) < 1)
                            {
                                if (scrManager.chooseBase)
                                {
                                    // The base is drawn 8 px up and left of the tap. The circles
                                    // are offset by 125 and 250, the missile and plane ranges,
                                    // matching the offsets getStats uses when it restores them.
                                    base.setVisibility(View.VISIBLE);

                                    base.animate()
                                            .x(event.getRawX() - 8)
                                            .y(event.getRawY() - 8)
                                            .setDuration(0)
                                            .start();

                                    rad_attack.setVisibility(View.VISIBLE);

                                    rad_attack.animate()
                                            .x(event.getRawX() - 125)
                                            .y(event.getRawY() - 125)
                                            .setDuration(0)
                                            .start();

                                    rad_attack_2.animate()
                                            .x(event.getRawX() - 250)
                                            .y(event.getRawY() - 250)
                                            .setDuration(0)
                                            .start();

                                    // After the base is placed, the next tap chooses a target.
                                    scrManager.show_setTarget_info();
                                }
                                else if (scrManager.chooseTarget)
                                {
                                    //Choose Target
                                    if (chooseTargetColor(event.getRawX(), event.getRawY()))
                                    {
                                        //Play sound
                                        if (sound) sp.play(soundID[9],
                                                1, 1, 0, 0, 1);

                                        // When the target is in range, the siren plays, the attack
                                        // prompt appears, and the info text fades over 300 ms and
                                        // is cleared once the fade ends.
                                        scrManager.show_setAttack_info();
                                        YoYo.with(Techniques.FadeOut).duration(300).playOn(info_text);
                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                info_text.setTextFixed("");
                                            }
                                        }, 300);
                                    }
                                    else
                                    {
                                        //Play sound
                                        if (sound) sp.play(soundID[4],
                                                1, 1, 0, 0, 1);

                                        //Show alert
                                        info_text.setTextFixed(getString(R.string.outof));
                                        // When the target is out of range, the red alert stays
                                        // until the next successful choice clears the text.
                                        info_text.setTextColor(Color.RED);
                                        YoYo.with(Techniques.Pulse).duration(300).playOn(info_text);
                                    }
                                }
                            }
                        default:
                    }
                // Returning true for every event, including ACTION_DOWN, keeps the following MOVE
                // and UP events coming to this listener.
                return true;
            }
        });

        // setFillAfter keeps the faded state after the animation ends, so the explosions layout
        // stays hidden until clearAnimation is called after a satellite strike.
        fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fade_out.setFillAfter(true);

        scrManager.setInfoButtons();
        setBuyButtons();
    }

    private long getPopulation(String country)
    {
        // Throws NumberFormatException if the stored value is not a decimal integer; getStats
        // calls this only when prevGameExists is true.
        return Long.parseLong(func.getVar(country));
    }

    /**
     * Touch state shared between the DOWN, MOVE and UP cases of the map listener, which all run on
     * the UI thread.
     */
    private float absX;
    private float absY;
    float dX;
    float dY;
    private float x0;
    private float y0;
    /**
     * True once a game has been started or a save was found. It selects the branch in getStats and
     * decides whether onStop saves.
     */
    boolean prevGameExists;

    /**
     * Fills statistics either from the saved variables or from fixed defaults, then recomputes
     * population0. The saved branch also rebuilds the marks, base, range circles, weapon counts,
     * points, total dead and rad_N, so prevGameExists must be set correctly before the call.
     */
    private void getStats()
    {
        if (prevGameExists)
        {
            statistics.put("wRussia",     getPopulation("wRussia"));
            statistics.put("siberia",     getPopulation("siberia"));
            statistics.put("eastRussia",  getPopulation("eastRussia"));
            statistics.put("ukraine",     getPopulation("ukraine"));
            statistics.put("kazahstan",   getPopulation("kazahstan"));
            statistics.put("mongol",      getPopulation("mongol"));
            statistics.put("china",       getPopulation("china"));
            statistics.put("australia",   getPopulation("australia"));
            statistics.put("europe",      getPopulation("europe"));
            statistics.put("newzealand",  getPopulation("newzealand"));
            statistics.put("GB",          getPopulation("GB"));
            statistics.put("greenland",   getPopulation("greenland"));
            statistics.put("egypt",       getPopulation("egypt"));
            statistics.put("WestAsia",    getPopulation("WestAsia"));
            statistics.put("eastAsia",    getPopulation("eastAsia"));
            statistics.put("indonesia",   getPopulation("indonesia"));
            statistics.put("japan",       getPopulation("japan"));
            statistics.put("india",       getPopulation("india"));
            statistics.put("southAfrica", getPopulation("southAfrica"));
            statistics.put("csAfrica",    getPopulation("csAfrica"));
            statistics.put("westAfrica",  getPopulation("westAfrica"));
            statistics.put("centerAfrica",getPopulation("centerAfrica"));
            statistics.put("scand",       getPopulation("scand"));
            statistics.put("brazil",      getPopulation("brazil"));
            statistics.put("canada",      getPopulation("canada"));
            statistics.put("ssAmerica",   getPopulation("ssAmerica"));
            statistics.put("nsAmerica",   getPopulation("nsAmerica"));
            statistics.put("mexica",      getPopulation("mexica"));
            statistics.put("usa",         getPopulation("usa"));
            statistics.put("alaska",      getPopulation("alaska"));

            //This is for drawing marks
            float mark_x, mark_y;
            ImageView mark;
            RelativeLayout layout = findViewById(R.id.marks_layout);

            // Marks are rebuilt from the mark_x_i and mark_y_i pairs that setStats wrote in list
            // order. For example, a marks_count of 2 reads mark_x_0, mark_y_0, mark_x_1 and
            // mark_y_1.
            int marks_count = Integer.parseInt(func.getVar("marks_count"));
            for(int i = 0; i < marks_count; i++)
            {
                mark_x = Float.parseFloat(func.getVar("mark_x_" + i));
                mark_y = Float.parseFloat(func.getVar("mark_y_" + i));
                mark = new ImageView(this);
                mark.setImageResource(R.drawable.mark_of_bang);
                mark.setX(mark_x);
                mark.setY(mark_y);

                layout.addView(mark);
                marks.add(mark);
            }

            //Set Base and circles
            float base_x = Float.parseFloat(func.getVar("base_x"));
            float base_y = Float.parseFloat(func.getVar("base_y"));

            base.setVisibility(View.VISIBLE);
            base.setX(base_x);
            base.setY(base_y);

            // The base lies 8 px up and left of the tapped point; the range circles are offset
            // from that point by their radii, 125 and 250, as in the tap handler.
            rad_attack.animate()
                    .x(base_x + 8 - 125)
                    .y(base_y + 8 - 125)
                    .setDuration(0)
                    .start();

            rad_attack_2.animate()
                    .x(base_x + 8 - 250)
                    .y(base_y + 8 - 250)
                    .setDuration(0)
                    .start();

            //Set weapon information
            missles_count = Integer.parseInt(func.getVar("bomb"));
            planes_count = Integer.parseInt(func.getVar("plane"));
            sputnik_count = Integer.parseInt(func.getVar("sput"));
            allDead = Long.parseLong(func.getVar("dead"));
            scrManager.Money = Integer.parseInt(func.getVar("points"));
            rad_N = Integer.parseInt(func.getVar("rad_N"));
        }
        else
        {
            // Default populations for a new game. These are the same 30 keys as the saved branch,
            // so each put replaces the earlier value and no stale keys remain.
            statistics.put("wRussia",     90000000L);
            statistics.put("siberia",     32000000L);
            statistics.put("eastRussia",  25000000L);
            statistics.put("ukraine",     42000000L);
            statistics.put("kazahstan",   18000000L);
            statistics.put("mongol",      3000000L);
            statistics.put("china",       1368000000L);
            statistics.put("australia",   24000000L);
            statistics.put("europe",      508000000L);
            statistics.put("newzealand",  24000000L);
            statistics.put("GB",          63000000L);
            statistics.put("greenland",   57000L);
            statistics.put("egypt",       85000000L);
            statistics.put("WestAsia",    500000000L);
            statistics.put("eastAsia",    550000000L);
            statistics.put("indonesia",   557000000L);
            statistics.put("japan",       262000000L);
            statistics.put("india",       1300000000L);
            statistics.put("southAfrica", 300000000L);
            statistics.put("csAfrica",    100000000L);
            statistics.put("westAfrica",  400000000L);
            statistics.put("centerAfrica",200000000L);
            statistics.put("scand",       20000000L);
            statistics.put("brazil",      201000000L);
            statistics.put("canada",      35000000L);
            statistics.put("ssAmerica",   87000000L);
            statistics.put("nsAmerica",   100000000L);
            statistics.put("mexica",      121000000L);
            statistics.put("usa",         325000000L);
            statistics.put("alaska",      710000L);
        }

        // Recomputed from scratch as the sum of all regions, so it always matches the statistics
        // map right after loading.
        population0 = 0;
        for (Map.Entry<String, Long> entry : statistics.entrySet())
        {
            population0 += entry.getValue();
        }
    }

    /**
     * Returns whether the tap lies within current_r of the base. If it does, it records the region
     * under the tap in currentCountry and the tap point in att_x and att_y. An in-range tap with
     * no matching region still returns true, with currentCountry empty.
     */
    public boolean chooseTargetColor(float x, float y)
    {
        boolean in_range = false;

        // Distance from the base view's top-left corner to the tap, in raw coordinates. For
        // example, a base at (100,100) and a tap at (200,150) give the square root of 12500, about
        // 111.8, which is in range for a missile (125) but would fail at a smaller radius.
        double dist = Math.sqrt((base.getX() - x)*(base.getX() - x)+(base.getY() - y)*(base.getY() - y));
        if (dist < current_r)
        {
            //Hide overlays so only the color map is captured
            View locationView     = findViewById(R.id.main);
            // Every view drawn over the colour map is hidden so that the drawing cache holds
            // colour-map pixels at the tapped point.
            findViewById(R.id.map).setVisibility(View.INVISIBLE);
            findViewById(R.id.radius).setVisibility(View.INVISIBLE);
            findViewById(R.id.radius_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.satelite_overlay).setVisibility(View.INVISIBLE);
            findViewById(R.id.base).setVisibility(View.INVISIBLE);

            locationView.setDrawingCacheEnabled(true);
            locationView.buildDrawingCache();
            Bitmap bitmap         = locationView.getDrawingCache();
            Rect frame            = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            //Restore overlays
            findViewById(R.id.map).setVisibility(View.VISIBLE);
            // Only the overlay for the current rad_N is shown again; with rad_N 3, none is.
            if (rad_N == 0) findViewById(R.id.radius).setVisibility(View.VISIBLE);
            if (rad_N == 1) findViewById(R.id.radius_2).setVisibility(View.VISIBLE);
            if (rad_N == 2) findViewById(R.id.satelite_overlay).setVisibility(View.VISIBLE);
            findViewById(R.id.base).setVisibility(View.VISIBLE);

            int width             = bitmap.getWidth();
            int height            = bitmap.getHeight();
            // The bitmap is copied before destroyDrawingCache releases the cache bitmap, so the
            // pixel read below uses the copy.
            Bitmap b              = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            locationView.destroyDrawingCache();

            // Raw screen coordinates index the bitmap directly, which relies on main being drawn
            // from the screen's top-left corner in this fullscreen window.
            int touchedRGB = b.getPixel((int)x,(int)y);

            // The alpha byte is dropped and the remaining 24 bits become six hex digits in a
            // resource name; for example, the pixel 0xFF00FF80 gives "color_00ff80". getIdentifier
            // returns 0 when no string has that name.
            String hexColor = String.format("color_%06X", (0xFFFFFF & touchedRGB)).toLowerCase();
            int countryNameId = getResources().getIdentifier(hexColor, "string", getPackageName());

            YoYo.with(Techniques.Pulse).duration(300).playOn(info_text);

            if (countryNameId != 0)
            {
                currentCountry = getString(countryNameId);
            }
            else
            {
                currentCountry = "";
            }
            // Kept for onRedButton, which places the explosion and mark around this point.
            att_x = x;
            att_y = y;

            in_range = true;
        }
        return in_range;
    }

    /**
     * Wires the three purchase buttons: a missile costs 100 points, a plane 500 and a satellite
     * 1000. Each checks that the balance covers the price, deducts it, adds one unit and refreshes
     * the points and weapon counters. For example, with 450 points a missile leaves 350, and a
     * plane is refused without sound or change.
     */
    void setBuyButtons()
    {
        findViewById(R.id.buy_1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (scrManager.Money - 100 >= 0)
                {
                    //Play sound 3
                    if(sound) sp.play(soundID[3],
                            1, 1, 0, 0, 1);

                    scrManager.Money -= 100;
                    missles_count ++;
                    AutoResizeTextView textView = findViewById(R.id.points);
                    textView.setTextFixed("" + scrManager.Money);

                    missles_count_view.setTextFixed("" + missles_count);
                }
            }
        });
        findViewById(R.id.buy_2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (scrManager.Money - 500 >= 0)
                {
                    //Play sound 3
                    if(sound) sp.play(soundID[3],
                            1, 1, 0, 0, 1);

                    scrManager.Money -= 500;
                    planes_count ++;
                    AutoResizeTextView textView = findViewById(R.id.points);
                    textView.setTextFixed("" + scrManager.Money);

                    planes_count_view.setTextFixed("" + planes_count);
                }
            }
        });
        findViewById(R.id.buy_3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (scrManager.Money - 1000 >= 0)
                {
                    //Play sound 3
                    if(sound) sp.play(soundID[3],
                            1, 1, 0, 0, 1);

                    scrManager.Money -= 1000;
                    sputnik_count ++;
                    AutoResizeTextView textView = findViewById(R.id.points);
                    textView.setTextFixed("" + scrManager.Money);

                    sputnik_count_view.setTextFixed("" + sputnik_count);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the statistics overlay. If the menu is showing, it falls through to
        // the default back behaviour.
        if (findViewById(R.id.statistics_layout).getVisibility() == View.VISIBLE)
            findViewById(R.id.statistics_layout).setVisibility(View.INVISIBLE);
        else if(findViewById(R.id.menu).getVisibility() == View.VISIBLE)
            super.onBackPressed();

        // During base or target choice, back returns to the menu, refreshes the menu buttons from
        // prevGameExists, and restarts the music whether or not sound is on.
        if (scrManager.chooseBase || scrManager.chooseTarget)
        {
            if (prevGameExists)
            {
                findViewById(R.id.button1_st).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.button1_start)).setImageResource(R.drawable.b_continue);
            }
            else
            {
                findViewById(R.id.button1_st).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.button1_start)).setImageResource(R.drawable.b_new_big);
            }
            mp.start();

            // With countGames starting at 0, the first return to the menu shows an ad, then the
            // fourth, the seventh and so on.
            if (countGames%3 == 0)
                wazzAdvertising.showAd();
            countGames++;

            findViewById(R.id.main).setVisibility(View.INVISIBLE);
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
        }
        // Closing the info overlays shows an ad when the shared counter is even, then advances it.
        if (scrManager.infoView)
        {
            findViewById(R.id.info_overlays).setVisibility(View.INVISIBLE);
            if (countGames%2 == 0)
                adV.showAD(300);
            countGames++;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Music stops with the activity leaving the foreground; onResume starts it again only on
        // the menu.
        mp.pause();
    }

    @Override
    public void onStop()
    {
        mp.stop();
        // A stopped player is prepared again, so the music can start when the menu shows again.
        try
        {
            mp.prepare();
        }
        catch (IOException ignore)
        {
        }
        // Saving on every stop once a game has started lets a relaunch continue from the last
        // state.
        if (prevGameExists) setStats();
        super.onStop();
    }

    /**
     * Writes the whole game state as strings under the keys that getStats reads back: region
     * populations, the marks in list order, the base position, weapon counts, total dead, points
     * and rad_N. It runs from onStop and at the end of each round.
     */
    private void setStats()
    {
        Iterator<Map.Entry<String, Long>> it = statistics.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Long> entry = it.next();
            func.setVar(entry.getKey(), String.valueOf(entry.getValue()));
        }

        //Save marks
        func.setVar("marks_count", String.valueOf(marks.size()));
        // The index follows the list order so that getStats rebuilds the marks in the same order.
        int j = 0;
        for (ImageView mark : marks)
        {
            func.setVar("mark_x_" + j, String.valueOf(mark.getX()));
            func.setVar("mark_y_" + j, String.valueOf(mark.getY()));
            j ++;
        }

        //Set Base
        func.setVar("base_x", String.valueOf(base.getX()));
        func.setVar("base_y", String.valueOf(base.getY()));

        //Set weapons info
        func.setVar("bomb", String.valueOf(missles_count));
        func.setVar("plane", String.valueOf(planes_count));
        func.setVar("sput", String.valueOf(sputnik_count));
        func.setVar("dead", String.valueOf(allDead));
        func.setVar("points", String.valueOf(scrManager.Money));
        func.setVar("rad_N", String.valueOf(rad_N));

        // Written last; it is what makes prevGameExists true on the next launch.
        func.setVar("saveExists", "Yes");
    }

    @Override
    protected void onDestroy()
    {
        // Releases both players; after this, no sound or music call is valid.
        sp.release();
        mp.release();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Music resumes only when the menu is visible and sound is on; during play it stays
        // paused.
        if(findViewById(R.id.menu).getVisibility() == View.VISIBLE)
        {
            if(sound) mp.start();
        }
        super.onResume();
    }

    @Override
    public void onSeeAlsoReceived(final String s, final Bitmap bitmap, final Runnable runnable)
    {
        // Stores the values on the UI thread, so any reads of these static fields on that thread
        // see them in order.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MainActivity.advStr = s;
                MainActivity.advRun = runnable;
            }
        });
    }

    @Override
    public void onAdClosed()
    {
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public String getActivityName()
    {
        return "MainActivity";
    }

    @Override
    public void onAdFinished(int gold)
    {
        // Credits a fixed 500 points whatever the argument, and refreshes the points display.
        scrManager.Money += 500;
        AutoResizeTextView textView = findViewById(R.id.points);
        textView.setTextFixed("" + scrManager.Money);
    }

    /**
     * Created in onCreate; it supplies both the random kill fraction and the random city choice in
     * onRedButton.
     */
    Random rng;
    /**
     * Fires the selected weapon at the chosen target. checkWeapon updates rad_N and the range, and
     * useWeapon spends one unit. A missile or plane shows an explosion and a lasting mark; a
     * satellite runs a timed world-wide strike. After a delay, a posted task applies casualties,
     * decides whether the round ended, and passes the results to ScreenManager. If nothing can be
     * fired, the round is reported as ended at once.
     */
    @Override
    public void onRedButton()
    {
        // checkWeapon must run first because useWeapon offers a missile only while rad_N is 0. The
        // red-button sound plays even when nothing is fired.
        checkWeapon();

        final boolean fired = useWeapon();

        //Play fire sound 2
        if(sound) sp.play(soundID[2],
                1, 1, 0, 0, 1);

        if (fired)
        {
            // The report waits 2000 ms after a missile or plane and 5000 ms after a satellite, so
            // that the animations finish first.
            int timer = 2000;

            final ImageView explosion = new ImageView(this);
            final ImageView mark      = new ImageView(this);

            // The explosion image is offset from the target point by fixed amounts. The 45 by 50
            // mark is centred close to it and kept in marks, so it is saved and dragged with the
            // map.
            if (rad_N != 2)
            {
                explosion.setImageResource(R.drawable.bang);
                explosion.setLayoutParams(new RelativeLayout.LayoutParams(153, 126));
                YoYo.with(Techniques.FadeIn).duration(1000).playOn(explosion);
                explosion.setX(att_x - 76);
                explosion.setY(att_y - 105);

                mark.setImageResource(R.drawable.mark_of_bang);
                mark.setLayoutParams(new RelativeLayout.LayoutParams(45, 50));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(mark);
                mark.setX(att_x - 27);
                mark.setY(att_y - 25);


                if(sound) sp.play(soundID[5], 1, 1, 0, 0, 1);

                RelativeLayout layout = findViewById(R.id.marks_layout);
                layout.addView(mark);
                layout.addView(explosion);

                marks.add(mark);
                explosions.add(explosion);
            }
            // Satellite timeline after firing: shakes at 0, 500 and 900 ms, the big explosion at
            // 1000 ms, the map swap at 4500 ms and clean-up at 6500 ms; the report runs at 5000
            // ms. playerActive is turned off here, and this method does not turn it back on.
            if (rad_N == 2)
            {
                scrManager.playerActive = false;
                timer = 5000;
                YoYo.with(Techniques.Shake).duration(500).playOn(findViewById(R.id.map_layout));
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        YoYo.with(Techniques.Shake).duration(400).playOn(findViewById(R.id.map_layout));
                    }
                }, 500);
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        YoYo.with(Techniques.Shake).duration(1000).playOn(findViewById(R.id.map_layout));
                    }
                }, 900);

                //Satellite strike explosion
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //Play sound
                        if(sound) sp.play(soundID[8],
                                1, 1, 0, 0, 1);

                        ImageView explosion = new ImageView(MainActivity.this);
                        RelativeLayout layout = findViewById(R.id.explosions_layout);

                        final ScaleAnimation tsunami_1;
                        final ScaleAnimation tsunami_2;
                        final ScaleAnimation tsunami_3;

                        // Three scale animations grow from 1% to 4, 3 and 2 times size around the
                        // parent's centre over 2, 5 and 3 seconds; fill-after keeps them at full
                        // size until the layout is cleared.
                        tsunami_1 = new ScaleAnimation ( 0.01f , 4f , 0.01f , 4f ,
                                ScaleAnimation.RELATIVE_TO_PARENT , 0.5f ,
                                ScaleAnimation.RELATIVE_TO_PARENT , 0.5f );

                        tsunami_2 = new ScaleAnimation ( 0.01f , 3f , 0.01f , 3f ,
                                ScaleAnimation.RELATIVE_TO_PARENT , 0.5f ,
                                ScaleAnimation.RELATIVE_TO_PARENT , 0.5f );

                        tsunami_3 = new ScaleAnimation ( 0.01f , 2f , 0.01f , 2f ,
                                ScaleAnimation.RELATIVE_TO_PARENT , 0.5f ,
                                ScaleAnimation.RELATIVE_TO_PARENT , 0.5f );

                        tsunami_1.setDuration(2000);
                        tsunami_2.setDuration(5000);
                        tsunami_3.setDuration(3000);

                        tsunami_1.setFillAfter(true);
                        tsunami_2.setFillAfter(true);
                        tsunami_3.setFillAfter(true);

                        findViewById(R.id.explosion).setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeOut).duration(3000).playOn(findViewById(R.id.explosion));

                        // The strike is drawn at a fixed screen point, which also replaces att_x
                        // and att_y before the report runs.
                        att_x = 640;
                        att_y = 360;

                        explosion.setImageResource(R.drawable.big_bang_1);
                        explosion.setX(att_x - 244);
                        explosion.setY(att_y - 244);

                        explosion.startAnimation(tsunami_1);
                        layout.addView(explosion);

                        explosion = new ImageView(MainActivity.this);
                        explosion.setImageResource(R.drawable.big_bang_2);
                        explosion.setX(att_x - 166);
                        explosion.setY(att_y - 166);

                        explosion.startAnimation(tsunami_2);
                        layout.addView(explosion);

                        explosion = new ImageView(MainActivity.this);
                        explosion.setImageResource(R.drawable.big_bang_3);
                        explosion.setX(att_x - 221);
                        explosion.setY(att_y - 208);
                        // Only the third big-bang view is added to the explosions list; all three
                        // are removed when explosions_layout is cleared.
                        explosions.add(explosion);

                        explosion.startAnimation(tsunami_3);
                        layout.addView(explosion);

                        //Swap the map and clear explosions afterwards
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView)findViewById(R.id.map)).setImageResource(R.drawable.gmap);

                                // The whole layout fades out. Two seconds later its views are
                                // removed and the animation is cleared, so the layout is visible
                                // again for the next strike.
                                findViewById(R.id.explosions_layout).startAnimation(fade_out);

                                if(sound) sp.play(soundID[5], 1, 1, 0, 0, 1);

                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ((RelativeLayout) findViewById(R.id.explosions_layout)).removeAllViews();
                                        findViewById(R.id.explosions_layout).clearAnimation();
                                    }
                                }, 2000);
                            }
                        }, 3500);
                    }
                }, 1000);
            }
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    //Disable explosion
                    if (rad_N != 3)
                    {
                        YoYo.with(Techniques.FadeOut).duration(500).playOn(explosion);
                        explosion.setX(att_x - 109);
                        explosion.setY(att_y - 170);
                    }

                    // rng.nextDouble is in [0,1), so the fraction killed is 0.2 to 0.4 for a
                    // missile, 0.4 to 0.6 for a plane and 0.7 to 0.9 for a satellite. For example,
                    // a draw of 0.25 with a missile gives 0.3 + 0.05 - 0.1 = 0.25. Any other rad_N
                    // keeps 1.
                    double killedFraction = 1;
                    if (rad_N == 0)
                    {
                        killedFraction = 0.3 + (0.2 * rng.nextDouble() - 0.1);
                    }
                    if (rad_N == 1)
                    {
                        killedFraction = 0.5 + (0.2 * rng.nextDouble() - 0.1);
                    }
                    if (rad_N == 2)
                    {
                        killedFraction = 0.8 + (0.2 * rng.nextDouble() - 0.1);
                    }

                    long dead = 0;
                    int points = 0;
                    String killedCity = "";

                    //Report
                    if (!currentCountry.equals(""))
                    {
                        if (rad_N < 2)
                        {
                            //Play sound 6
                            if(sound) sp.play(soundID[6], 1, 1, 0, 0, 1);

                            // Missile and plane strikes hit only the tapped region. For example,
                            // Ukraine's 42,000,000 at a fraction of 0.25 loses 10,500,000, and the
                            // cast truncates any fraction of a person.
                            dead = (long)(statistics.get(currentCountry) * killedFraction);
                            statistics.put(currentCountry, statistics.get(currentCountry) - dead);
                        }
                        else
                        {
                            if(sound) sp.play(soundID[7], 1, 1, 0, 0, 1);

                            // A satellite strike reduces every region. Putting a new value for an
                            // existing key is not a structural change to the HashMap, so doing it
                            // while iterating entrySet does not throw.
                            for (Map.Entry<String, Long> entry : statistics.entrySet())
                            {
                                long dead_here = (long)(entry.getValue() * killedFraction);
                                statistics.put(entry.getKey(), entry.getValue() - dead_here);
                                dead += dead_here;
                            }
                        }
                        // Each region key must name a string-array resource of city names. One
                        // city is picked uniformly, and points are whole millions killed plus 10
                        // when that city name is non-empty; for example, 10,500,000 dead gives 10
                        // + 10 = 20.
                        int citiesArrayId = MainActivity.this.getResources().getIdentifier(currentCountry, "array", getPackageName());
                        String[] cities = MainActivity.this.getResources().getStringArray(citiesArrayId);

                        int n = rng.nextInt(cities.length);

                        points = (int)(dead / 1000000);
                        if (!cities[n].equals("")) points += 10;
                        killedCity = cities[n];
                    }

                    // For satellite or no-weapon results, the whole Earth is reported instead of a
                    // city.
                    if (rad_N > 1)
                        killedCity = getString(R.string.earth);

                    boolean roundEnded = false;
                    // The round ends when no weapon is left or when each weapon type has hit its
                    // per-round cap or has no units. For example, with 3 missiles and nothing
                    // else, the third shot ends the round. The per-round counters and rad_N are
                    // then reset, one free missile is added, the game is saved, and an ad is shown
                    // every third time.
                    if (rad_N == 3 ||
                       ((missles_spent == 3 || missles_count == 0) &&
                        (planes_spent  == 2 || planes_count == 0) &&
                        (sputnik_spent == 1 || sputnik_count == 0)))
                    {
                        roundEnded = true;
                        planes_spent  = 0;
                        missles_spent = 0;
                        sputnik_spent = 0;
                        rad_N = 0;
                        missles_count ++;
                        missles_count_view.setTextFixed("" + missles_count);

                        setStats();
                        if (countGames%3 == 0)
                            adV.showAD(300);
                        countGames++;
                    }

                    // The totals are updated after the save above, so that save holds the regions
                    // already reduced but the previous allDead.
                    allDead += dead;
                    population0 -= dead;
                    updatePopulation();

                    //Show results
                    scrManager.show_Results_info(dead, killedCity, points, roundEnded);
                }
            }, timer);

        }
        else
        {
            // Nothing was available to fire: zero dead and no city, with the round marked as
            // ended.
            scrManager.show_Results_info(0, "", 0, true);
        }
    }

    /**
     * Shows population0 with digit grouping in the default locale and pulses the label; both
     * new-game paths and every strike call it.
     */
    public void updatePopulation()
    {
        DecimalFormat df2 = new DecimalFormat("#,###");

        ((AutoResizeTextView) findViewById(R.id.alive_text)).setTextFixed(getString(R.string.total_alive, df2.format(population0)));
        YoYo.with(Techniques.Pulse).duration(500).playOn(findViewById(R.id.alive_text));
    }

    /**
     * Spends one unit in the same priority order as checkWeapon. A missile is used only while
     * rad_N is 0, then a plane under its cap of 2, then a satellite under its cap of 1. Returns
     * false, spending nothing, when every type is capped or empty.
     */
    private boolean useWeapon()
    {
        boolean weapon_used = false;

        if ((rad_N == 0) && (missles_spent < 3) && (missles_count > 0))
        {
            missles_count --;
            missles_count_view.setTextFixed("" + missles_count);
            missles_spent ++;
            weapon_used = true;
        }
        else if ((planes_spent < 2) && (planes_count > 0))
        {
            planes_count --;
            planes_count_view.setTextFixed("" + planes_count);
            planes_spent ++;

            weapon_used = true;
        }
        else if ((sputnik_spent < 1) && (sputnik_count > 0))
        {
            sputnik_count --;
            sputnik_count_view.setTextFixed("" + sputnik_count);
            sputnik_spent ++;

            weapon_used = true;
        }
        return weapon_used;
    }

    /**
     * Picks the weapon for the next shot and sets its range. The missile is offered only while
     * rad_N is 0. Otherwise rad_N is rederived: 1 when planes remain for this round, 2 when only
     * the satellite remains, 3 when nothing is left. current_r becomes 125, 250 or 12500 to match.
     * Nothing here sets rad_N back to 0; that happens when a round ends in onRedButton and when a
     * new game starts.
     */
    public void checkWeapon()
    {
        if ((rad_N == 0) && (missles_spent < 3) && (missles_count > 0))
        {
            current_r = 125;
            ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb_active);
            ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
            ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

            rad_attack.setVisibility(View.VISIBLE);
            rad_attack_2.setVisibility(View.INVISIBLE);
            rad_attack_3.setVisibility(View.INVISIBLE);
            // Inside this branch both tests already hold, so the method returns here with the
            // missile selected and rad_N left at 0.
            if ((missles_spent != 3) && (missles_count != 0))
                return;
        }
        else
            rad_N = 1;
        if ((planes_spent < 2) && (planes_count > 0))
        {
            current_r = 250;
            ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb);
            ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane_active);
            ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

            rad_attack.setVisibility(View.INVISIBLE);
            rad_attack_2.setVisibility(View.VISIBLE);
            rad_attack_3.setVisibility(View.INVISIBLE);
            // As with the missile, inside this branch both tests hold, so a plane is selected with
            // a 250 px range and the satellite check is skipped.
            if ((planes_spent != 2) && (planes_count != 0))
                return;
        }
        else
            rad_N = 2;
        if ((sputnik_spent < 1) && (sputnik_count > 0))
        {
            current_r = 12500;
            ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb);
            ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
            ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik_active);

            rad_attack.setVisibility(View.INVISIBLE);
            rad_attack_2.setVisibility(View.INVISIBLE);
            rad_attack_3.setVisibility(View.VISIBLE);
        }
        else
            rad_N = 3;
    }
}
