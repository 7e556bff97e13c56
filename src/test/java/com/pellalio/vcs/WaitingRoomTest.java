package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pellalio.vcs.impl.MqttConnectActionImpl;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.bean.MtReg;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import meetingserver.MeetingServer;
import meetingserver.ServerHttp;

/**
 * The waiting room as WaitingRoomManager runs it against the meeting-server stand-in: the enter
 * request (1300) puts me in the room's waiting list, and the host, Bob, who booked the meeting,
 * admits (1306) or turns me away (1307).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class WaitingRoomTest {
    private MeetingServer server;
    private String roomNo;
    private String roomId;
    private WaitingRoomManager manager;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob"})).start();
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Standup", "type", "1");
        roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        roomId = server.state.roomsByNo.get(roomNo).id;

        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        // the login data WaitingRoomManager reads: token, account id, registration server id
        MtLoginResponseData login = MtLoginResponseData.empty();
        login.account.id = "me";
        login.server_reg = new MtReg();
        login.server_reg.server_id = server.options.serverId;
        EzmHelper.getInstance().setMtAccountData(login);
        EzmHelper.getInstance().setToken("tok-me");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication());
        CountDownLatch connected = new CountDownLatch(1);
        VcsServer.getInstance().start("me", "tok-me", server.brokerPort(), "127.0.0.1", server.options.serverId,
                new MqttConnectActionImpl() {
                    @Override
                    public void onSuccess() {
                        connected.countDown();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    }

                    @Override
                    public void onSubscribeTopicFailure(Throwable exception) {
                    }
                });
        assertTrue(connected.await(10, TimeUnit.SECONDS));

        manager = new WaitingRoomManager();
        WaitingRoomManager.WaitingRoomParam param = new WaitingRoomManager.WaitingRoomParam();
        param.setRoomId(roomId);
        param.setEnterWaitingRoom(true);
        param.setListener((WaitingRoomManager.WaitingRoomListener) Proxy.newProxyInstance(
                WaitingRoomManager.WaitingRoomListener.class.getClassLoader(),
                new Class[]{WaitingRoomManager.WaitingRoomListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        manager.setup(param);
        for (int i = 0; i < 100 && !server.state.roomsById.get(roomId).waiting.containsKey("me"); i++) Thread.sleep(50);
        assertTrue("the enter request reached the waiting room", server.state.roomsById.get(roomId).waiting.containsKey("me"));
    }

    @After
    public void tearDown() {
        if (manager != null) manager.release();
        VcsServer.getInstance().stop();
        server.stop();
    }

    private boolean waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (events.contains(event)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void hostAdmits() throws Exception {
        JsonObject r = ServerHttp.post(server, "/vcs/waitingroom/host/audit/agree", "tok-bob", "room_no", roomNo, "targets", "[\"me\"]");
        assertEquals(r.toString(), "200", r.get("code").getAsString());
        assertTrue(events.toString(), waitFor("onHostAgree"));
        assertFalse(events.contains("onHostRefuse"));
    }

    @Test
    public void hostRefuses() throws Exception {
        ServerHttp.post(server, "/vcs/waitingroom/host/audit/refuse", "tok-bob", "room_no", roomNo, "targets", "[\"me\"]");
        assertTrue(events.toString(), waitFor("onHostRefuse"));
        assertFalse(server.state.roomsById.get(roomId).waiting.containsKey("me"));
    }
}
