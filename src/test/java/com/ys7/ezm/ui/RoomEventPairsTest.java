/*
 * Four tests, each driving a screen that reads or posts a room value or event and checking what
 * the user or the meeting server ends up with. RoomLiveData.accessor is reached through the class,
 * so values one test sets stay visible to later tests; tearDown therefore resets the chat
 * countdown to 0. Carol's peer exists only in the audience test, which is why it is nullable and
 * closed before the entry. Two tests enter a room and drive the chat screen started from it. The
 * countdown test enters no room: it binds the chat service by hand and builds the chat screen
 * without an intent. The audience test adds a second member through the server's HTTP endpoint and
 * a room-enter command, then polls the shared account list and the bar's label.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.widget.MtTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meetingserver.Peer;
import meetingserver.RoomEntry;
import meetingserver.ServerHttp;

/**
 * Events and room state posted under one name and awaited under another, joined: each test goes
 * through the screen that reads or posts and checks what the user or the meeting-server stand-in sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomEventPairsTest {
    /**
     * Fresh for each test method; closed last in tearDown.
     */
    private final RoomEntry entry = new RoomEntry();

    /**
     * Set only by the audience test; null in the other tests.
     */
    private Peer carol;

    @After
    public void tearDown() throws Exception {
        // Carol is closed before the entry whose server she is connected to.
        if (carol != null) carol.close();
        entry.close();
        // The countdown is a shared value that one test sets to 3; resetting it keeps later tests
        // from inheriting a held-back send.
        RoomLiveData.accessor.getChatCountdown().setValue(0);
    }

    /** The chat screen's chat-permission sheet (WebinarChatStateDialog) reaches the room as MtHostRoomChatEvent. */
    @Test
    public void hostForbidsChatFromTheChatScreen() throws Exception {
        RoomActivity room = entry.enter("tok-me", false);
        // Boolean.TRUE.equals tolerates a null value while the connection state has not been
        // posted yet.
        assertTrue("I am the host", RoomEntry.waitFor(() -> Boolean.TRUE.equals(RoomLiveData.accessor.getConnected().getValue())
                && RoomLiveData.accessor.getRoom().getValue() != null));

        WebinarChatActivity.start(room);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebinarChatActivity chatScreen = Robolectric.buildActivity(WebinarChatActivity.class, chat).setup().get();
        ((MtTitleBar) chatScreen.findViewById(R.id.titleBar)).getIvNavRightSvg().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        // The list has no children until it is measured and laid out, so the row scan below would
        // find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String forbid = chatScreen.getString(R.string.ys_mt_webinar_security_not_allow_chat);
        TextView row = null;
        // Compares each row's text with the forbid label; if several rows match, the last one
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_item_choice);
            if (forbid.contentEquals(t.getText())) row = t;
        }
        assertNotNull("the 'no chat' row", row);
        row.performClick();

        // Passes only once the server's room record reads WS_Disabled, proving the choice
        // travelled from the sheet to the server.
        assertTrue("the server's room forbids chat", RoomEntry.waitFor(() ->
                entry.server.state.roomsById.get(entry.roomId).proto.getWebinarChat() == Models.WebinarState.WS_Disabled));
    }

    /** The room sets my nickname (RoomLiveData.nickname); the chat screen reads it for my own messages. */
    @Test
    public void myChatMessageShowsMyNickname() throws Exception {
        RoomActivity room = entry.enter("tok-bob", false);

        WebinarChatActivity.start(room);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebinarChatActivity chatScreen = Robolectric.buildActivity(WebinarChatActivity.class, chat).setup().get();
        EditText input = chatScreen.findViewById(R.id.etInput);
        input.setText("hello");
        // The send action on the input field sends the typed text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();

        // my message is the last row (after the time row), drawn by the list's own adapter
        RecyclerView list = chatScreen.findViewById(R.id.recyclerView);
        // Builds and binds a holder for the last position straight from the adapter, so no layout
        // is needed; with the time row and one message the count is 2 and the last position is 1.
        RecyclerView.Adapter adapter = list.getAdapter();
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(last));
        adapter.bindViewHolder(row, last);
        assertEquals("hello", String.valueOf(((TextView) row.itemView.findViewById(R.id.tvMsg)).getText()));
        // The name shown comes from the nickname the room set, not from the message text.
        assertEquals("Me", String.valueOf(((TextView) row.itemView.findViewById(R.id.tvName)).getText()));
    }

    /** The room's chat countdown (RoomLiveData.chatCountdown, counted down by the room's timer) holds back the chat screen's send. */
    @Test
    public void chatCountdownHoldsBackMyMessage() {
        // No room is entered here; TestHost only gets a fixed local URL and a token.
        TestHost.start("http://127.0.0.1:9/", "tok-me");
        // With the countdown at 3, the toast text is the disable format filled with 3.
        RoomLiveData.accessor.getChatCountdown().setValue(3);
        // Robolectric runs no service for bindService: the chat screen gets the chat service's own binder
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), RoomChatService.class);
        // Maps the bind intent to the service's component and to the binder that a
        // Robolectric-created RoomChatService returns from onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), RoomChatService.class),
                Robolectric.buildService(RoomChatService.class).create().get().onBind(bind));
        WebinarChatActivity chatScreen = Robolectric.buildActivity(WebinarChatActivity.class).setup().get();
        EditText input = chatScreen.findViewById(R.id.etInput);
        input.setText("hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();

        // The toast uses a custom view, so its text is read from tvContent inside that view.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull("a toast", toast);
        assertEquals(chatScreen.getString(R.string.ys_mt_room_chat_input_disable_format, 3),
                String.valueOf(((TextView) toast.getView().findViewById(R.id.tvContent)).getText()));
        // The text left in the field shows the message was held back, not sent and cleared.
        assertEquals("hello", input.getText().toString());
    }

    /** A member entering posts the room's member count (RoomLiveData.memberCount); the audience bar recounts from it. */
    @Test
    public void audienceBarCountsAMemberWhoComesIn() throws Exception {
        RoomActivity room = entry.enter("tok-bob", false);
        TextView count = room.findViewById(R.id.viewBottomAudience).findViewById(R.id.tvMemberCount);

        // Adds Carol to the server's state with her own token before she asks for a stream
        // session.
        entry.server.state.addAccount("carol", "Carol", "tok-carol", null);
        // The session in this reply becomes the token in Carol's room-enter request.
        JsonObject carols = ServerHttp.post(entry.server, "/vcs/server/stream", "tok-carol",
                "room_no", entry.server.state.roomsById.get(entry.roomId).no).getAsJsonObject("data");
        // Carol connects as a separate peer with two channel strings built from her token and the
        // room id.
        carol = new Peer(entry.server, "tok-carol", "vcs/roomclient/tok-carol", "vcs/room-msg/" + entry.roomId);
        // Enter command naming the room and Carol's account, with stream id 1002 and the session
        // token.
        carol.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId("carol").setNickname("Carol").setStreamId(1002))
                .setRoom(Models.Room.newBuilder().setId(entry.roomId)).setToken(carols.get("session").getAsString()).build());
        // Reads the shared account list under its own monitor; a size of 2 means Bob and Carol.
        assertTrue("carol shows in the room", RoomEntry.waitFor(() -> {
            synchronized (MeetingRoomPresenter.accountList) {
                return MeetingRoomPresenter.accountList.size() == 2;
            }
        }));

        // no audience yet: Bob and Carol
        String two = room.getString(R.string.ys_mt_room_mem_manage_title_webinar_audience, 2);
        // Polls until the bar's label equals the audience format filled with 2.
        assertTrue("the bar shows " + two + ", not " + count.getText(), RoomEntry.waitFor(() -> two.contentEquals(count.getText())));
    }
}
