package com.ys7.ezm.ui.mediacall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The waiting dots of a called member move one step each 500 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberWaitingViewTest {

    /** Keeps the colour of the left dot of the last draw. */
    private static class DotCanvas extends Canvas {
        int firstColor;
        int circles;

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            if (circles++ % 3 == 0) {
                firstColor = paint.getColor();
            }
        }
    }

    @Test
    public void anExtraRedrawDoesNotSpeedUpTheDots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MemberWaitingView view = new MemberWaitingView(activity);
        activity.setContentView(view);
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        DotCanvas canvas = new DotCanvas();
        view.draw(canvas);
        assertEquals(Color.parseColor("#ccffffff"), canvas.firstColor);

        // a relayout draws the view again before the step is due
        view.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.draw(canvas);
        assertEquals("one step after 500 ms", Color.parseColor("#ffffffff"), canvas.firstColor);
    }
}
