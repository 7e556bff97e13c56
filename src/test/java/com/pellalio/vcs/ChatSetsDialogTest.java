/*
 * The test object subscribes itself to the event bus to capture the chat-setting events the dialog
 * posts. It puts one message from another account into the shared chat message list, turns chat
 * on, and opens the webinar chat screen. openChatSets lays out the list and clicks the message
 * row's avatar to get the dialog. The message list, the chat flag and the bus registration are all
 * shared static state, so tearDown resets all three.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.event.MtChatSetsEvent;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.ui.WebinarChatActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Webinar chat: tapping another sender's avatar opens the chat settings; "forbid chat" asks to mute
 * that sender, and the next opening then offers to allow chat again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatSetsDialogTest {
    /**
     * Collects events in the order they were posted, so events.get(0) is the first click's result.
     */
    private final List<MtChatSetsEvent> events = new ArrayList<>();

    /**
     * Receives events only while the test is registered, from the point in the test method where
     * register is called.
     */
    @Subscribe
    public void on(MtChatSetsEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MeetingRoomPresenter.chatMessages.clear();
        // The chat flag is shared, so it is set back to false for the next test.
        RoomLiveData.RoomLiveDataAccessor.getChatEnabled().setValue(false);
    }

    private Dialog openChatSets(RecyclerView list) {
        // Lets posted adapter updates run, so the message row exists before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // row 0 is the time separator, row 1 the message
        list.scrollToPosition(1);
        // Measures with unspecified specs and then lays out at 1080x1920, so view holders are
        // created and bound even without an attached window.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // On failure, the message includes the adapter's item count, which shows whether the
        // message reached the list at all.
        org.junit.Assert.assertNotNull("message row of " + list.getAdapter().getItemCount(), row);
        row.itemView.findViewById(R.id.ivAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opened by the avatar click is the most recent one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void forbidChatOfASenderFromTheChatSettings() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        EventBus.getDefault().register(this);
        ChatMessage message = new ChatMessage();
        // An account other than the signed-in one, so tapping its avatar offers chat settings for
        // it.
        message.accountId = "bob";
        message.nickname = "Bob";
        message.content = "hello";
        message.time = System.currentTimeMillis();
        MeetingRoomPresenter.chatMessages.add(message);
        // Chat is turned on before the screen is built, so the screen starts with chat enabled.
        RoomLiveData.RoomLiveDataAccessor.getChatEnabled().setValue(true);

        // Robolectric runs no service for bindService: the chat screen gets the chat service's own binder
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), RoomChatService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), RoomChatService.class),
                Robolectric.buildService(RoomChatService.class).create().get().onBind(bind));
        WebinarChatActivity chat = Robolectric.buildActivity(WebinarChatActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        Dialog sets = openChatSets(list);
        android.view.View sendTo = chat.findViewById(R.id.tvNickName);
        // The send-to choice must be laid out with a size once the list has been laid out.
        assertTrue("the send-to choice has a size", sendTo.getWidth() > 0 && sendTo.getHeight() > 0);
        assertEquals("Bob", ((TextView) sets.findViewById(R.id.tvName)).getText().toString());
        TextView forbid = sets.findViewById(R.id.tvForbidenChat);
        // Before forbidding, the button offers to forbid chat.
        assertEquals(chat.getString(R.string.ys_mt_room_mem_dialog_chat_set), forbid.getText().toString());
        // The click must post exactly one event, naming bob with enable set to false.
        forbid.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("bob", events.get(0).accountId);
        assertEquals(false, events.get(0).enable);

        // When the dialog is opened again, the same button offers to allow chat, so the forbidden
        // state was kept for bob.
        Dialog again = openChatSets(list);
        assertEquals(chat.getString(R.string.ys_mt_room_mem_dialog_chat_set_allow),
                ((TextView) again.findViewById(R.id.tvForbidenChat)).getText().toString());
    }
}
