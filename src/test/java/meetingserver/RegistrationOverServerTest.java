/*
 * Runs VcsServer's registration channel against a local meeting server, as the app does. The
 * server, the SDK connection and the listeners are set up once for the whole class, guarded by a
 * static field. Waiting-room broadcasts and MessageManager messages both go into one shared list.
 * The tests then check that the server counts my heartbeats and that Bob's call and chat message
 * reach this client as typed objects.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.pellalio.vcs.MessageManager;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;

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
import java.util.function.BooleanSupplier;

/** VcsServer's registration channel against the meeting-server stand-in: heartbeat and an incoming call. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class RegistrationOverServerTest {
    // one server and one SDK connection for the whole class: VcsServer and MessageManager are
    // process-wide singletons, as in the app
    private static MeetingServer server;
    /**
     * Filled from SDK callback threads while the test thread reads it, hence the synchronized
     * wrapper; shared by both tests.
     */
    private static final List<Object> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Later tests reuse the first test's setup, because the singletons cannot be connected
        // twice.
        if (server != null) return;
        // Two accounts, each with a login token; tok-bob is used by the Peer and the HTTP calls
        // below.
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob"})).start();
        VcsServer.getInstance().init(RuntimeEnvironment.getApplication());
        BrokerSetup.connect(server);
        // A dynamic Proxy implements the listener with no handwritten class: only waitingBroadcast
        // records its first argument, and every other call returns null.
        VcsServer.getInstance().setVcsMsgListener((VcsServer.VcsMsgListener) Proxy.newProxyInstance(
                VcsServer.VcsMsgListener.class.getClassLoader(), new Class[]{VcsServer.VcsMsgListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("waitingBroadcast")) received.add(args[0]);
                    return null;
                }));
        // Every message the MessageManager passes on is recorded in the same list, next to the
        // broadcasts.
        MessageManager.getInstance().addMessageCallback(received::add);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return BrokerSetup.waitFor(condition);
    }

    @Test
    public void registrationHeartbeatReachesTheServer() throws Exception {
        // regHeartbeats counts the heartbeats the server has received from "me"; one is enough.
        assertTrue(waitFor(() -> server.state.byId("me").regHeartbeats > 0));
    }

    @Test
    public void callFromAnotherAccountReachesThisClient() throws Exception {
        // Bob creates the meeting so that the call can carry a real room number.
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Call", "type", "1");
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        // Bob's Peer subscribes to his own vcs/tok-bob topic and is closed when the block ends.
        try (Peer bob = new Peer(server, "tok-bob", "vcs/tok-bob")) {
            // The call sets only my id and a call id on the waiting account, so the room number
            // and status checked below are filled in on the way to me.
            bob.toReg(Models.Command.CMD_REG_Call, Register.Call.newBuilder().setAccountId("bob").setRoomNo(roomNo)
                    .setToken("tok-bob").addAccounts(Register.WaitingAccount.newBuilder().setId("me").setCallId("call-1")).build());
            // Alongside the call, Bob sends me a chat whose text repeats the room number, his name
            // and the call id.
            bob.toReg(Models.Command.CMD_REG_Chat, Register.RegChatRequest.newBuilder().setToken("tok-bob")
                    .setImBody(Models.ImBody.newBuilder().setId("im-1").setSrcId("bob").setDstType(Models.ImDstType.IDT_Account)
                            .setDstId("me").setMessage("roomNo:" + roomNo + ",nickname:Bob,callid:call-1,callType:0")).build());
            // Two entries are expected, the broadcast and the message; on timeout the list's
            // contents become the failure text.
            assertTrue(received.toString(), waitFor(() -> received.size() >= 2));
        }
        Register.WaitingAccount call = null;
        Models.ImBody im = null;
        // Keeps the last entry of each type; if one never arrived it stays null and the checks
        // below fail with an exception.
        for (Object o : received) {
            if (o instanceof Register.WaitingAccount) call = (Register.WaitingAccount) o;
            if (o instanceof Models.ImBody) im = (Models.ImBody) o;
        }
        assertEquals(roomNo, call.getRoomNo());
        // Status Waiting and the room number were not set by Bob, so they show what the delivery
        // added.
        assertEquals(Register.InviteStatus.Waiting, call.getStatus());
        assertEquals("call-1", call.getCallId());
        assertEquals("bob", im.getSrcId());
        assertTrue(im.getMessage().startsWith("roomNo:" + roomNo));
    }
}
