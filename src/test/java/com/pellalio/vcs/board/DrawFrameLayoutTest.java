/*
 * Drives a real DrawFrameLayout by hand: the board is started, measured and laid out at 160 by 90,
 * then touch events are fed straight to onTouchEvent. The result is read back by rendering the
 * view into a bitmap, which needs native graphics mode for real pixels. Two counters catch the
 * stroke-finished and clean-request callbacks.
 */
package com.pellalio.vcs.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The share board keeps what the finger draws until clean(), and only while a board is open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFrameLayoutTest {

    @Test
    public void drawnStrokeStaysUntilCleanAndCloseStopsDrawing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawFrameLayout board = new DrawFrameLayout(activity);
        // One-element arrays serve as counters the lambdas can change.
        final int[] strokesUp = {0};
        final int[] cleanRequests = {0};
        board.setAction(() -> strokesUp[0]++);
        board.setDrawActionEvent(() -> cleanRequests[0]++);
        board.setCustomImgShow(true);
        board.startWithDefault("res1", 1, "board", null, true);
        // Without measure and layout the view has zero size, and pixel() could not create its
        // bitmap.
        board.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 160, 90);

        // While a board is open, ACTION_DOWN is handled and returns true.
        assertTrue(touch(board, MotionEvent.ACTION_DOWN, 10, 60));
        touch(board, MotionEvent.ACTION_MOVE, 80, 60);
        touch(board, MotionEvent.ACTION_UP, 150, 60);
        assertEquals(1, strokesUp[0]);
        // The stroke runs along y = 60 from x = 10 to x = 150, so (80, 60) lies on it.
        assertEquals(Color.RED, pixel(board, 80, 60));

        // The clean button only asks the host; the stroke stays until the host calls clean().
        board.getChildAt(1).performClick();
        assertEquals(1, cleanRequests[0]);
        assertEquals(Color.RED, pixel(board, 80, 60));
        board.clean();
        assertEquals(Color.WHITE, pixel(board, 80, 60));

        board.close();
        // After close() the same touch is refused, and the stroke counter stays at 1.
        assertFalse(touch(board, MotionEvent.ACTION_DOWN, 10, 60));
        assertEquals(1, strokesUp[0]);
    }

    /**
     * Calls onTouchEvent directly, skipping dispatch; the event is recycled once handled.
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * Draws the whole view into a fresh ARGB bitmap each call and reads one pixel from it.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
