package com.ys7.ezm.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pellalio.vcs.Models;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.util.CalledPageOpener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MessageArrivedListenerImplTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A call message from CallNotifier.sendCallInfo; the portrait holds ":" itself. */
    @Test
    public void callMessageOpensTheCalledPageOfItsRoomAndCall() throws Exception {
        server.start();
        TestHost.start(server.url("/").toString(), "token-1");
        // calls come over the server connection, which EzmServerEngine opens after fetching the account
        MtLoginResponseData login = MtLoginResponseData.empty();
        login.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(login);
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"data\":{\"isShow\":true,\"roomNo\":\"123456\"}}"));

        new MessageArrivedListenerImpl().messageArrived(Models.ImBody.newBuilder()
                .setMessage("roomNo:123456,nickname:Bob,portrait:https://img.example/p.png,callid:call-9,en_nickname:Bob,callType:2,voicecall:1")
                .build());

        // No scene in an MQTT call, so the server is asked first whether the call is still on.
        RecordedRequest query = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/vcs/account/call/show/get", query.getPath());
        Pair<String, Long> cached = null;
        // The reply is parsed on an io thread and handed to the main looper: wait for it in real time.
        for (int i = 0; i < 50 && cached == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            cached = CalledPageOpener.INSTANCE.getCalledCache().get("123456");
        }
        assertNotNull(cached);
        assertEquals("call-9", cached.getFirst());
    }

    /** A caller whose nickname holds a comma: the message still opens the called page of its call. */
    @Test
    public void callerNicknameWithACommaStillOpensTheCalledPage() throws Exception {
        server.start();
        TestHost.start(server.url("/").toString(), "token-1");
        MtLoginResponseData login = MtLoginResponseData.empty();
        login.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(login);
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"data\":{\"isShow\":true,\"roomNo\":\"123457\"}}"));

        new MessageArrivedListenerImpl().messageArrived(Models.ImBody.newBuilder()
                .setMessage("roomNo:123457,nickname:Bob, Jr,portrait:https://img.example/p.png,callid:call-10,en_nickname:Bob, Jr,callType:2,voicecall:1")
                .build());

        RecordedRequest query = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("the called page asks the server about the call", query);
        Pair<String, Long> cached = null;
        for (int i = 0; i < 50 && cached == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            cached = CalledPageOpener.INSTANCE.getCalledCache().get("123457");
        }
        assertNotNull(cached);
        assertEquals("call-10", cached.getFirst());
    }
}
