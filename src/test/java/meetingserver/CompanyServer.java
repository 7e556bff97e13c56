package meetingserver;

import org.junit.rules.ExternalResource;

/** The meeting-server stand-in for one test, with one company account: me (token tok-me) of corporation corp-1. */
public class CompanyServer extends ExternalResource {
    public MeetingServer server;

    @Override
    protected void before() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--app", "test-app-id:test-app-key"})).start();
        server.state.byToken("tok-me").corpId = "corp-1";
    }

    @Override
    protected void after() {
        server.stop();
    }
}
