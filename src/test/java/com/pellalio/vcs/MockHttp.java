package com.pellalio.vcs;

import static org.junit.Assert.assertNotNull;

import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A mock server for the calls the meeting-server stand-in does not answer (a test rule: started
 * before each test, shut down after it). It answers one path from a queue of bodies and keeps its
 * requests; other calls (log upload etc.) get 404.
 */
public class MockHttp extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    public final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final BlockingQueue<RecordedRequest> asked = new LinkedBlockingQueue<>();

    @Override
    protected void before() throws Throwable {
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The SDK started against this server with token-1; path is answered from the queue. */
    public void startSdk(String path) throws Exception {
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        TestHost.start(server.url("/").toString(), "token-1");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!path.equals(request.getPath())) return new MockResponse().setResponseCode(404);
                asked.add(request);
                String body = answers.poll();
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
    }

    /** The body of the next request to the answered path (within 5 s). */
    public String nextBody() throws InterruptedException {
        RecordedRequest request = asked.poll(5, TimeUnit.SECONDS);
        assertNotNull("request received", request);
        return request.getBody().readUtf8();
    }
}
