package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import meetingserver.Peer;
import meetingserver.RoomEntry;

/**
 * Group chat of a meeting: in the room (entered through EzmHelper.openRoomPage), the chat screen
 * the room's "more" menu opens sends a typed message, and the other participant gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class ChatSendTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void groupChatMessageReachesTheOtherParticipant() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        RoomActivity roomActivity = entry.enter("tok-bob", false);
        Application app = RuntimeEnvironment.getApplication();
        Peer bob = entry.bob;

        // the room's "more" menu opens the group chat this way (MtMorePopupWindow's chat entry)
        GroupChatActivity.start(roomActivity);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.findViewById(R.id.tvNickName).getWidth() > 0 && chat.findViewById(R.id.tvNickName).getHeight() > 0);
        EditText etInput = chat.findViewById(R.id.etInput);
        etInput.setText("hello bob");
        etInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", etInput.getText().toString());

        Packet packet = bob.await(Models.Command.CMD_Room_NotifyChat, 10);
        assertNotNull("bob got the message", packet);
        RoomServer.ChatNotify notify = RoomServer.ChatNotify.parseFrom(packet.getData());
        assertEquals("me", notify.getAccountId());
        assertEquals("hello bob", notify.getMessage());
    }
}
