/*
 * Draws the launched activity's whole window into a bitmap the size of its decor view and saves it
 * as a PNG, giving a picture of the first screen without a device.
 */
package com.valroro.destroy.worldsimulator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game under Robolectric on a 1280 x 720 landscape screen and writes what it shows to
 * target/app.png. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The host has no media decoder: it is told how long the music is.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() takes the activity to resumed and visible, so the window has a laid-out size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View screen   = activity.getWindow().getDecorView();
        // A window with zero width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/app.png"))
        {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
