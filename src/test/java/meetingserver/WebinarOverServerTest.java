package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.WebinarChatActivity;
import com.ys7.ezm.ui.WebinarSwitchRoleLoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * A webinar (type 5) booked on the meeting-server stand-in with audience accounts, entered through
 * EzmHelper.openRoomPage: as the host, who sees the audience come in; as the audience (role 6), who raises
 * a hand with the bar's 举手 (RoomDelegate -> MeetingApi.raiseWebinarHand -> HTTP) and chats from the bar's 聊天.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class WebinarOverServerTest {
    private final RoomEntry entry = new RoomEntry();
    private final List<Peer> audience = new ArrayList<>();
    private ActivityController<WebinarChatActivity> chatScreen;
    private ActivityController<WebinarSwitchRoleLoadingActivity> switchScreen;

    @Before
    public void setUp() {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
    }

    @After
    public void tearDown() throws Exception {
        for (Peer p : audience) p.close();
        entry.close(chatScreen, switchScreen);
    }

    /** An audience member of the webinar enters over MQTT as the SDK does, with the session the server hands it. */
    private void audienceEnters(String id, String nickname, int streamId) throws Exception {
        entry.server.state.addAccount(id, nickname, "tok-" + id, null);
        JsonObject session = BrokerSetup.session(entry.server, "tok-" + id, entry.roomNo);
        assertEquals("the server hands out the audience role", 6, session.get("role").getAsInt());
        Peer peer = new Peer(entry.server, "tok-" + id, "vcs/roomclient/tok-" + id, "vcs/room-msg/" + entry.roomId);
        audience.add(peer);
        peer.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId(id).setNickname(nickname).setStreamId(streamId))
                .setRoom(Models.Room.newBuilder().setId(entry.roomId)).setToken(session.get("session").getAsString()).build());
    }

    @Test
    public void hostSeesTheAudienceComeIn() throws Exception {
        RoomActivity room = entry.enter("tok-me", false, "type", "5", "audience_members", "carol,dave");

        audienceEnters("carol", "Carol", 1002);
        audienceEnters("dave", "Dave", 1003);

        // the host's member button opens the webinar's member sheet; its audience tab counts the audience
        room.findViewById(R.id.llManage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog members = ShadowDialog.getLatestDialog();
        assertNotNull("the member sheet opens", members);
        TabLayout tabs = members.findViewById(R.id.tabLayout);
        String two = room.getString(R.string.ys_mt_room_mem_dialog_tab_audience_format, "2");
        assertTrue("the audience tab reads " + two, RoomEntry.waitFor(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (two.contentEquals(tabs.getTabAt(i).getText())) return true;
            }
            return false;
        }));
    }

    @Test
    public void audienceRaisesHandAndChats() throws Exception {
        RoomActivity room = entry.enter("tok-bob", false, "type", "5", "audience_members", "me");
        View bar = room.findViewById(R.id.viewBottomAudience);
        assertTrue("the audience sees its own bar, not the member bar's mic", bar.isShown() && !room.findViewById(R.id.llMicro).isShown());

        // 举手
        bar.findViewById(R.id.llAudienceHand).performClick();
        String handDown = room.getString(R.string.ys_mt_room_mem_manage_hand_down);
        assertTrue("the bar offers to put the hand down", RoomEntry.waitFor(() ->
                handDown.contentEquals(((TextView) bar.findViewById(R.id.tvAudienceHand)).getText())));
        boolean hostSeesHand = false;
        for (Packet p; !hostSeesHand && (p = entry.bob.await(Models.Command.CMD_Room_NotifyAccount, 10)) != null; ) {
            Models.Account a = RoomServer.AccountNotify.parseFrom(p.getData()).getAccount();
            hostSeesHand = "me".equals(a.getId()) && a.getHus() == Models.HandUpStatus.HUS_LiftTheBan;
        }
        assertTrue("the host is told my hand is up", hostSeesHand);

        // 聊天: the webinar chat screen shows what I send
        bar.findViewById(R.id.llAudienceChat).performClick();
        Intent chat = RoomEntry.nextStarted(WebinarChatActivity.class);
        assertNotNull("the chat screen opens", chat);
        chatScreen = Robolectric.buildActivity(WebinarChatActivity.class, chat).setup();
        EditText input = chatScreen.get().findViewById(R.id.etInput);
        for (String text : new String[]{"hello host", "one more"}) {
            input.setText(text);
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the list as laid out on the screen: the time row and both messages
        RecyclerView list = chatScreen.get().findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView msg = list.getChildAt(i).findViewById(R.id.tvMsg);
            if (msg != null && msg.isShown() && list.getChildAt(i).getBottom() <= list.getHeight()) shown.add(String.valueOf(msg.getText()));
        }
        assertEquals("my messages show in the list", List.of("hello host", "one more"), shown);
        Packet said = entry.bob.await(Models.Command.CMD_Room_NotifyChat, 10);
        assertNotNull("the host gets my message", said);
        assertEquals("hello host", RoomServer.ChatNotify.parseFrom(said.getData()).getMessage());
    }

    @Test
    public void audienceInvitedByPhoneEntersAnInvitedOnlyWebinarAsAudience() throws Exception {
        // I am Erin, of no corporation; Bob's company webinar lets in the invited only, me as audience by my phone number
        entry.serverOptions = new String[]{"--account", "me:Erin:tok-me::13800000004", "--corp", "corp-1:Acme:bob"};
        RoomActivity room = entry.enter("tok-bob", false, "type", "5", "corp_id", "corp-1", "access_wl", "1", "external_member_limit", "2",
                "corp_external_member_limit", "2", "audience_members", "[{\"role\":6,\"mobile\":\"13800000004\"}]");
        assertTrue("I see the audience's bar", RoomEntry.waitFor(() -> room.findViewById(R.id.viewBottomAudience).isShown()));
        assertEquals("the server has me as the audience", Models.ConferenceRole.CR_Audience,
                entry.server.state.roomsById.get(entry.roomId).members.get("me").account.getRole());
    }

    @Test
    public void hostMakesMeAGuestAndIEnterAgainAsOne() throws Exception {
        RoomActivity room = entry.enter("tok-bob", false, "type", "5", "audience_members", "me");

        // the host (Bob) makes me a guest from his audience list
        ServerHttp.post(entry.server, "/vcs/room/webinar/set-role", "tok-bob", "room_id", entry.roomId, "target_id", "me", "webinar_role", "0");
        Intent switching = RoomEntry.nextStarted(WebinarSwitchRoleLoadingActivity.class);
        assertNotNull("the switch screen opens", switching);
        switchScreen = Robolectric.buildActivity(WebinarSwitchRoleLoadingActivity.class, switching).setup();
        assertEquals("the switch screen says I am made a guest", room.getString(R.string.ys_mt_room_mem_manage_webinar_set_guest),
                ((TextView) switchScreen.get().findViewById(R.id.tvSetWebinarRole)).getText().toString());
        Intent again = RoomEntry.nextStarted(RoomActivity.class);
        assertNotNull("I enter the room again", again);
        assertTrue("the first room screen closed", room.isFinishing());
        entry.roomScreen = Robolectric.buildActivity(RoomActivity.class, again).setup();
        RoomActivity guest = entry.roomScreen.get();
        assertTrue("the server has me as a guest", RoomEntry.waitFor(() -> {
            ServerState.Member me = entry.server.state.roomsById.get(entry.roomId).members.get("me");
            return me != null && me.account.getRole() == Models.ConferenceRole.CR_Member;
        }));
        assertTrue("a guest's bar has the microphone", RoomEntry.waitFor(() -> guest.findViewById(R.id.llMicro).isShown()));
    }
}
