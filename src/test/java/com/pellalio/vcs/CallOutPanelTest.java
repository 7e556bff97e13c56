/*
 * Runs the SDK against an in-process meeting server. The test creates a type 3 conference for the
 * signed-in account, connects the SDK, enters the room over HTTP to get the room data, and starts
 * the room screen with one call target. It then waits for the call-out panel. The services the
 * screen binds are built by Robolectric and registered through RoomEntry.bindServiceOf so that
 * binding finds them. tearDown works in reverse order: it destroys the screen if it is still
 * alive, stops the SDK's server connection, runs two seconds of main-looper time, and then stops
 * the meeting server.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.service.FloatingButtonService;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.ui.RoomActivity;

import meetingserver.MeetingServer;
import meetingserver.RoomEntry;
import meetingserver.ServerHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Calling someone: the room screen started for a call's room (type 3) with a call target shows the
 * call-out panel with the callee's name. (EnterRoomCallback sends type 3 to the media-call screen,
 * so the room is started here the way its runnables start it: RoomActivity.startRoom.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class CallOutPanelTest {
    /**
     * Stays null if the test fails before the server is created; tearDown checks for that.
     */
    private MeetingServer server;
    /**
     * The controller is kept so tearDown can take the screen through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<RoomActivity> roomScreen;

    @After
    public void tearDown() {
        // The isDestroyed check keeps the controller from being destroyed a second time.
        if (roomScreen != null && !roomScreen.get().isDestroyed()) roomScreen.pause().stop().destroy();
        EzmHelper.getInstance().stopServer();
        // Lets main-thread work that was posted, including delayed work of up to two seconds of
        // clock time, run while the meeting server is still up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        if (server != null) server.stop();
    }

    @Test
    public void callRoomShowsTheCallOutPanelWithTheCallee() throws Exception {
        // Registers two accounts, me with token tok-me and bob with token tok-bob, plus an app id
        // and key.
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob",
                "--app", "test-app-id:test-app-key"})).start();
        // The conference is created with type "3", which the later assert on the entered room
        // depends on.
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-me", "title", "Call", "type", "3");
        // The room number is read from data.room.no of the create answer and used both to enter
        // the room and for the RoomParam.
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();

        // the SDK keeps an earlier test's application unless it is set before the start
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        // The SDK signs in as "me" on the server's HTTP address.
        TestHost.start(server.httpUrl(), "tok-me");
        EzmHelper.getInstance().startServer();
        // waitFor polls the condition; the assert fails if the connection is never made.
        assertTrue("connected to the meeting server", RoomEntry.waitFor(() -> com.pellalio.vcs.VcsServer.getInstance().isConnectMeetingServer()));
        RoomParam param = new RoomParam();
        param.setRoomNo(roomNo);
        param.setNickname("Me");
        param.setAudioOn(false);
        param.setVideoOn(false);
        param.setSoundOn(false);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        // The callee id "bob" matches the second registered account. "Bob" is the name the panel
        // must show.
        targets.add(new MtCallTarget("bob", "Bob", "Bob", "", "call-1"));
        param.setTargets(targets);
        // the call's room as the server hands it out on entering
        JsonObject entered = ServerHttp.post(server, "/vcs/room/enter", "tok-me", "room_no", roomNo);
        MtEnterRoomResponseData data = new com.google.gson.Gson().fromJson(entered.get("data"), MtEnterRoomResponseData.class);
        // Confirms the entered room is the call type before the screen is started with it.
        assertEquals(3, data.getConf().type);

        Application app = RuntimeEnvironment.getApplication();
        // Both services are created first and then registered for the application, so the room
        // screen's bindings can find them.
        RoomEntry.bindServiceOf(app, RoomChatService.class, Robolectric.buildService(RoomChatService.class).create().get());
        RoomEntry.bindServiceOf(app, FloatingButtonService.class, Robolectric.buildService(FloatingButtonService.class).create().get());
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The screen is started from a plain caller activity, and its intent is then taken from
        // the application's list of started activities.
        RoomActivity.startRoom(caller, data, param);
        Intent[] room = {shadowOf(app).getNextStartedActivity()};
        assertEquals(RoomActivity.class.getName(), room[0].getComponent().getClassName());
        // setup takes the screen through create, start and resume; the controller is stored for
        // tearDown.
        roomScreen = Robolectric.buildActivity(RoomActivity.class, room[0]).setup();
        RoomActivity activity = roomScreen.get();

        View panel = activity.findViewById(R.id.clCallOutRoot);
        // Polls instead of asserting at once, because the panel can become visible after setup has
        // returned.
        assertTrue("the call-out panel is shown", RoomEntry.waitFor(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals("Bob", ((TextView) panel.findViewById(R.id.tvCallOutTargetName)).getText().toString());
    }
}
