/*
 * Enters a room, allows storage, then opens the share popup twice, once for each card it tests.
 * The image card must start AlbumProxyActivity; the whiteboard card must make the server record a
 * whiteboard share by "me". openSharePopup reaches the popup through the private sharePopup field,
 * so a renamed field fails the test.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.util.EzmPermissionItem;

import meetingserver.RoomEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The room's share choice (llShare -> the popup of image, screen and whiteboard cards): the image card
 * opens the album, the whiteboard card starts a whiteboard share the server records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomShareChoiceTest {
    /**
     * Created per test instance and closed in tearDown.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    /**
     * Taps llShare, then idles the main looper so the posted work that shows the popup runs. It
     * reads the private field by reflection and fails unless the popup exists and is showing. The
     * test calls it once for each card, so each tap starts from a showing popup.
     */
    private static PopupWindow openSharePopup(RoomActivity activity) throws Exception {
        activity.findViewById(R.id.llShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the popup the screen keeps for the share choice
        java.lang.reflect.Field field = RoomActivity.class.getDeclaredField("sharePopup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(activity);
        assertNotNull("the share choice", popup);
        assertTrue("the share choice is shown", popup.isShowing());
        return popup;
    }

    @Test
    public void imageCardOpensTheAlbumAndWhiteboardCardSharesAWhiteboard() throws Exception {
        RoomActivity activity = entry.enter("tok-bob", false);
        Application app = RuntimeEnvironment.getApplication();
        // Storage is allowed both in the platform shadow and in the stored flag keyed by the
        // StorageShare enum name; the test sets both before tapping the image card.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MmkvStore.putBoolean(EzmPermissionItem.StorageShare.name(), true);
        // Empties the started-activity queue, so the next intent read after the image tap is the
        // one that tap started.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        openSharePopup(activity).getContentView().findViewById(R.id.cvImage).performClick();
        // Idling runs any posted start before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(app).getNextStartedActivity();
        assertNotNull("the album is opened", album);
        assertEquals(AlbumProxyActivity.class.getName(), album.getComponent().getClassName());

        openSharePopup(activity).getContentView().findViewById(R.id.cvWhiteboard).performClick();
        // The share reaches the server asynchronously, so this polls until both the sharing type
        // and the sharer's account id match.
        assertTrue("the server has my whiteboard share", RoomEntry.waitFor(() -> {
            Models.Room room = entry.server.state.roomsById.get(entry.roomId).proto;
            return room.getSharingType() == Models.SharingType.ST_WhiteBoard && "me".equals(room.getSharingAccId());
        }));
    }
}
