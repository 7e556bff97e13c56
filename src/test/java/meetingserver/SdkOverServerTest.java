/*
 * Tests the SDK's account and meeting flows against a new MeetingServer for each test, started
 * with two accounts, me and bob, and TestHost's app id and key. TestHost.start points the SDK at
 * the server's HTTP address with a token; signIn also starts the SDK's server connection and waits
 * until the server has seen a registration heartbeat for that token. HTTP requests go through
 * call(), which turns a YsCallback into a wait on the main looper. TestHost's static
 * refreshedToken and tokenExpiredCount carry over between tests, so setUp resets them. tearDown
 * stops the SDK connection, runs the main looper for 2 s of clock time, and only then stops the
 * server.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.event.MtOnWaitingBroadcast;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtInvolvedResponseData;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtConferenceBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The SDK as a host app starts it (EzmSDK.init, setHost, register, setToken), talking to the
 * meeting-server stand-in and the local broker: sign-in and server connection, meetings, token
 * refresh, and an incoming call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class SdkOverServerTest {
    /**
     * A new server per test, so every test starts with no meetings and empty request logs.
     */
    private MeetingServer server;

    @Before
    public void setUp() throws Exception {
        // Two accounts, me and bob, reachable by the tokens tok-me and tok-bob; tok-stale is not
        // among them.
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob",
                // TestHost's app id and key: every request's vcs-signature is checked
                "--app", "test-app-id:test-app-key"})).start();
        // Static fields of TestHost: a value left by the refresh test would otherwise change the
        // token handling of the tests after it.
        TestHost.refreshedToken = null;
        TestHost.tokenExpiredCount = 0;
    }

    @After
    public void tearDown() {
        // The SDK connection is stopped, and the looper run, while the server is still up to
        // receive what stopping sends.
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        server.stop();
    }

    /** Runs the main looper (Retrofit answers arrive on it) until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return BrokerSetup.waitFor(condition);
    }

    /**
     * The callback keeps only onNext's value; a request that never calls onNext, or calls it with
     * null, fails the answer received check instead of returning.
     */
    private <T> T call(java.util.function.Consumer<YsCallback<T>> request) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(new YsCallback<T>() {
            @Override
            public void onNext(T t) {
                result.set(t);
            }
        });
        assertTrue("answer received", waitFor(() -> result.get() != null));
        return result.get();
    }

    private void signIn(String token) throws InterruptedException {
        TestHost.start(server.httpUrl(), token);
        EzmHelper.getInstance().startServer();
        // byToken is null until the server has seen the token, hence the null test before reading
        // regHeartbeats.
        assertTrue("registration heartbeat reached the server",
                waitFor(() -> server.state.byToken(token) != null && server.state.byToken(token).regHeartbeats > 0));
    }

    @Test
    public void signInWithTokenAndStartServerConnection() throws Exception {
        signIn("tok-me");
        MtLoginResponseData data = EzmHelper.getInstance().getAccountData();
        assertEquals("me", data.account.id);
        // The sign-in answer hands the SDK a loopback broker address and the server's own broker
        // port, which is how startServer reaches the local broker.
        assertEquals("127.0.0.1", data.server_reg.mqtt_address);
        assertEquals(server.brokerPort(), data.server_reg.mqtt_port);
        assertTrue(VcsServer.getInstance().isConnectMeetingServer());
    }

    @Test
    public void createMeetingAndFindItInTheList() throws Exception {
        TestHost.start(server.httpUrl(), "tok-me");
        MtConferenceBody body = MtConferenceBody.createDefaultBody();
        body.title = "Design review";
        body.type = 2;
        BaseResponse<MtConference> created = call(cb -> MeetingApi.createConference(body, cb));
        assertTrue(created.msg, created.succeed());
        // A newly created meeting is reported in STATE_PRE.
        assertEquals(MtConference.STATE_PRE, created.data.state);

        BaseResponse<MtInvolvedResponseData> list = call(cb -> MeetingApi.getInvolvedMeetings("", 0, 20, cb));
        assertTrue(list.succeed());
        List<String> ids = new ArrayList<>();
        for (MtConference c : list.data.items) ids.add(c.id);
        assertTrue(ids.toString(), ids.contains(created.data.id));
        // The title is found by the id's index, which works because ids was filled in the same
        // order as items.
        assertEquals("Design review", list.data.items.get(ids.indexOf(created.data.id)).title);
    }

    @Test
    public void unknownTokenGets401AndTheTokenIsRefreshed() throws Exception {
        // tok-stale is unknown to the server, so the first request is refused; TestHost will hand
        // out tok-me as the refreshed token.
        TestHost.start(server.httpUrl(), "tok-stale");
        TestHost.refreshedToken = "tok-me";
        BaseResponse<MtLoginResponseData> answer = call(MeetingApi::getAccountInfo);
        // The answer can succeed as me only if the SDK reported the expiry exactly once and
        // retried with tok-me, which then stays as the SDK's token.
        assertEquals(1, TestHost.tokenExpiredCount);
        assertTrue(answer.msg, answer.succeed());
        assertEquals("me", answer.data.account.id);
        assertEquals("tok-me", EzmHelper.getInstance().getToken());
    }

    public static class CallCatcher {
        final List<Register.WaitingAccount> broadcasts = new ArrayList<>();

        @Subscribe
        public void on(MtOnWaitingBroadcast event) {
            synchronized (broadcasts) {
                broadcasts.add(event.waitingAccount);
            }
        }
    }

    @Test
    public void callFromAnotherAccountReachesTheIncomingCallPath() throws Exception {
        signIn("tok-me");
        CallCatcher catcher = new CallCatcher();
        // Registered before Bob calls so no broadcast is missed, and unregistered in finally so
        // the default bus does not keep it for later tests.
        EventBus.getDefault().register(catcher);
        // Bob books the meeting first so the call names a room number the server knows.
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Call", "type", "1");
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        try (Peer bob = new Peer(server, "tok-bob", "vcs/tok-bob")) {
            // Bob's device calls me the way VcsServer.call and CallNotifier.sendCallInfo do
            bob.toReg(Models.Command.CMD_REG_Call, Register.Call.newBuilder().setAccountId("bob").setRoomNo(roomNo)
                    .setToken("tok-bob").addAccounts(Register.WaitingAccount.newBuilder().setId("me").setCallId("call-1")
                            .setStatus(Register.InviteStatus.Waiting)).build());
            // The chat message carries the call's details as comma-separated key:value pairs; its
            // roomNo and callid match the Call packet above.
            bob.toReg(Models.Command.CMD_REG_Chat, Register.RegChatRequest.newBuilder().setToken("tok-bob")
                    .setImBody(Models.ImBody.newBuilder().setId("im-1").setSrcId("bob").setSrcNickname("Bob")
                            .setDstType(Models.ImDstType.IDT_Account).setDstId("me").setType(Models.MessageType.MT_Text)
                            .setMessage("roomNo:" + roomNo + ",nickname:Bob,portrait:,callid:call-1,en_nickname:Bob,callType:0,voicecall:1"))
                    .build());
            // The catcher is locked while it is read, as it is written under the same lock.
            assertTrue("the call status broadcast reached the SDK", waitFor(() -> {
                synchronized (catcher.broadcasts) {
                    return catcher.broadcasts.stream().anyMatch(a -> a.getId().equals("me") && a.getRoomNo().equals(roomNo)
                            && a.getStatus() == Register.InviteStatus.Waiting);
                }
            }));
            // the called-page path asks the server whether the call is still on
            assertTrue(server.state.requestLog.toString(),
                    waitFor(() -> server.state.requestLog.contains("/vcs/account/call/show/get")));
            // Bob's chat request must be answered with RESULT_OK within the wait.
            Packet rsp = bob.await(Models.Command.CMD_REG_Chat_Rsp, 5);
            assertNotNull(rsp);
            assertEquals(Models.Result.RESULT_OK, rsp.getResult());
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }
}
