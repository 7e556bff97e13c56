/*
 * Checks that WatermarkUtil.addWatermark stamps a mark bitmap onto a saved photo above its bottom
 * edge. A 60 by 60 white PNG gets a 20 by 20 red mark with 10 as the last argument. The one output
 * file in the app's external BarcodeBitmap folder must then be red inside the mark and white below
 * it. Native graphics mode makes pixel reads return drawn values.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.hikvision.mylibrary.camera.utils.WatermarkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkUtilTest {

    @Test
    public void addWatermarkDrawsTheMarkAboveTheBottomMargin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marking external storage as mounted lets getExternalFilesDir return the folder the
        // output is written under.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        File photoFile = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap mark = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);

        WatermarkUtil.addWatermark(photoFile.getAbsolutePath(), context, mark, 10);

        // Exactly one saved file is expected, so the folder must hold no earlier output.
        File[] saved = new File(context.getExternalFilesDir(null), "BarcodeBitmap").listFiles();
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // With the mark 20 high and 10 above the bottom of a 60-high image, it spans rows 30 to
        // 49; row 40 must be red and row 55, in the margin, still white.
        int inMark = result.getPixel(10, 40);
        assertTrue(Color.red(inMark) > 200 && Color.green(inMark) < 60);
        int belowMark = result.getPixel(10, 55);
        assertTrue(Color.green(belowMark) > 200);
    }
}
