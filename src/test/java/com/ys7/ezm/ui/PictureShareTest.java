/*
 * Shares a picture from inside a room. Storage read permission is granted and the StorageShare
 * flag is stored before the share button is tapped. The test then opens the private share popup
 * and taps its picture item, follows the album proxy's ACTION_PICK, and hands back a freshly
 * written PNG file. It polls the server's room state until the room shares a picture sent by me,
 * finds the uploaded file by the last segment of the shared URL, and checks that the drawing board
 * shows an image.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.VcsServerTest;
import com.pellalio.vcs.board.DrawFrameLayout;
import com.ys7.ezm.R;
import com.ys7.ezm.util.EzmPermissionItem;

import meetingserver.RoomEntry;
import meetingserver.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * In a room: Share -> picture -> a picture picked in the album is uploaded to the file host and
 * shared: the server's room shares it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class PictureShareTest {
    /**
     * One entry per test instance, closed in tearDown.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void pickedPictureIsUploadedAndShared() throws Exception {
        RoomActivity activity = entry.enter("tok-bob", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MmkvStore.putBoolean(EzmPermissionItem.StorageShare.name(), true);
        // Drains every activity started so far, so the next lookup returns only the one the share
        // flow starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        activity.findViewById(R.id.llShare).performClick();
        // Runs the posted main-looper work so the share popup exists before its field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is held in a private field, read here by reflection; renaming that field makes
        // this throw NoSuchFieldException.
        java.lang.reflect.Field field = RoomActivity.class.getDeclaredField("sharePopup");
        field.setAccessible(true);
        ((PopupWindow) field.get(activity)).getContentView().findViewById(R.id.cvImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picture item starts AlbumProxyActivity rather than the album directly.
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumProxyActivity.class.getName(), album.getComponent().getClassName());
        AlbumProxyActivity proxy = Robolectric.buildActivity(AlbumProxyActivity.class, album).setup().get();

        // the album hands back a picture of 400x300
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 400x300 bitmap written as PNG; PNG is lossless, so the quality value 100 has
            // no effect.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The proxy starts its own ACTION_PICK activity when it is created.
        Intent pick = shadowOf(proxy).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the file URI as the proxy's OK result, which starts the upload and the share.
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue("the server's room shares my picture", RoomEntry.waitFor(() -> {
            // Reads the server's own room record, not the client's view of the room.
            Models.Room room = entry.server.state.roomsById.get(entry.roomId).proto;
            return room.getSharingType() == Models.SharingType.ST_Picture && "me".equals(room.getSharingAccId());
        }));
        String url = entry.server.state.roomsById.get(entry.roomId).proto.getSharingPicUrl();
        // The stored file is keyed by the text after the last slash: a URL ending in
        // /files/abc.png gives abc.png, and a URL with no slash gives the whole string.
        ServerState.StoredFile file = entry.server.state.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertNotNull("the picture is stored: " + url, file);
        assertTrue("the picture's bytes are uploaded", file.bytes != null && file.bytes.length > 0);
        // The board counts as showing the picture once its parent is VISIBLE and its back view has
        // a drawable.
        DrawFrameLayout board = activity.findViewById(R.id.drawFrameLayout);
        assertTrue("the board shows my picture", RoomEntry.waitFor(() ->
                activity.findViewById(R.id.flDrawParent).getVisibility() == View.VISIBLE && board.getBackView().getDrawable() != null));
    }
}
