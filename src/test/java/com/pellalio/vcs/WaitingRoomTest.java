package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.bean.MtReg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meetingserver.BrokerSetup;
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
    /**
     * Kept synchronized because the listener proxy may append from another thread while waitFor
     * reads the list from the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = BrokerSetup.server();
        roomNo = BrokerSetup.book(server);
        // The manager and the server's waiting list go by room id, while the HTTP audit calls
        // below name the room by its number.
        roomId = server.state.roomsByNo.get(roomNo).id;

        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        // the login data WaitingRoomManager reads: token, account id, registration server id
        MtLoginResponseData login = MtLoginResponseData.empty();
        login.account.id = "me";
        login.server_reg = new MtReg();
        login.server_reg.server_id = server.options.serverId;
        EzmHelper.getInstance().setMtAccountData(login);
        EzmHelper.getInstance().setToken("tok-me");

        BrokerSetup.initSdk();
        BrokerSetup.connect(server);

        manager = new WaitingRoomManager();
        WaitingRoomManager.WaitingRoomParam param = new WaitingRoomManager.WaitingRoomParam();
        param.setRoomId(roomId);
        param.setEnterWaitingRoom(true);
        // A dynamic proxy stands in for every listener method at once: it drops the arguments and
        // keeps only the name, so tests match on strings such as onHostAgree.
        param.setListener((WaitingRoomManager.WaitingRoomListener) Proxy.newProxyInstance(
                WaitingRoomManager.WaitingRoomListener.class.getClassLoader(),
                new Class[]{WaitingRoomManager.WaitingRoomListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        manager.setup(param);
        // setUp fails here if the enter request never lands, so a test failure points at the audit
        // step rather than at entering.
        assertTrue("the enter request reached the waiting room",
                BrokerSetup.waitFor(() -> server.state.roomsById.get(roomId).waiting.containsKey("me")));
    }

    @After
    public void tearDown() {
        // Null when setUp failed before the manager was assigned.
        if (manager != null) manager.release();
        VcsServer.getInstance().stop();
        server.stop();
    }

    @Test
    public void hostAdmits() throws Exception {
        // Bob's token, as the host who booked; targets is a JSON array of account ids, sent as one
        // string field.
        JsonObject r = ServerHttp.post(server, "/vcs/waitingroom/host/audit/agree", "tok-bob", "room_no", roomNo, "targets", "[\"me\"]");
        assertEquals(r.toString(), "200", r.get("code").getAsString());
        assertTrue(events.toString(), BrokerSetup.waitFor(events, "onHostAgree"::equals));
        // Only proves the refusal had not arrived by the time the agree callback was seen.
        assertFalse(events.contains("onHostRefuse"));
    }

    @Test
    public void hostRefuses() throws Exception {
        ServerHttp.post(server, "/vcs/waitingroom/host/audit/refuse", "tok-bob", "room_no", roomNo, "targets", "[\"me\"]");
        assertTrue(events.toString(), BrokerSetup.waitFor(events, "onHostRefuse"::equals));
        // Refusing also takes me off the server's waiting list, not just notifies me.
        assertFalse(server.state.roomsById.get(roomId).waiting.containsKey("me"));
    }
}
