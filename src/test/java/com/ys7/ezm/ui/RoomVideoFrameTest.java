package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.ui.widget.EzmTextureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.render.YuvRenderer;
import meetingserver.RoomEntry;

/**
 * A video frame of Bob's, as the media engine hands it to the room (RoomClient's frame callback), reaches
 * the renderer of the view that shows Bob: its buffers are allocated for the frame's size and hold the frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomVideoFrameTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void bobsFrameReachesTheRendererOfHisView() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        RoomActivity room = entry.enter("tok-bob", false);
        RoomClient client = RoomEntry.presenterOf(room).getRoomClient();

        // no GL in this JVM: each video view's renderer gets what its render thread does once the EGL surface is current
        List<EzmTextureView> views = new ArrayList<>();
        videoViews(room.getWindow().getDecorView(), views);
        for (EzmTextureView view : views) {
            view.playerView.renderer3.onSurfaceCreated();
            view.playerView.renderer3.onSurfaceChanged(320, 240);
        }

        int w = 64, h = 48;
        byte[] y = new byte[w * h];
        byte[] u = new byte[w * h / 4];
        byte[] v = new byte[w * h / 4];
        Arrays.fill(y, (byte) 80);
        Arrays.fill(u, (byte) 7);
        Arrays.fill(v, (byte) 9);
        // Bob (stream 1001), main track: an I420 frame with its orientation label (camera, upright)
        client.VCS_ClientFrame_Callback(y, u, v, w, h, 0x30323449, 1001, 0, 0x434D4130, 0);
        shadowOf(Looper.getMainLooper()).idle();

        EzmTextureView bobs = null;
        for (EzmTextureView view : views) {
            if ("Bob".contentEquals(String.valueOf(view.getContentDescription())) && view.isShown()) bobs = view;
        }
        assertNotNull("Bob's video view is shown", bobs);
        YuvRenderer helper = bobs.playerView.renderer3.mDrawHelper;
        assertTrue(helper.buffersAllocated);
        assertTrue(helper.frameAvailable);
        assertEquals(w, helper.videoWidth);
        assertEquals(h, helper.videoHeight);
        assertEquals(0x30323449, helper.frameFormat);
        assertEquals(80, helper.yBuffer.get(w * h - 1));
        assertEquals(7, helper.uBuffer.get(0));
        assertEquals(9, helper.vBuffer.get(w * h / 4 - 1));
    }

    private static void videoViews(View v, List<EzmTextureView> found) {
        if (v instanceof EzmTextureView) found.add((EzmTextureView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) videoViews(((ViewGroup) v).getChildAt(i), found);
        }
    }
}
