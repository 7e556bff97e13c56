/*
 * Stand-in for the meeting server (not available here): starts, on this machine only, the MQTT
 * broker the SDK connects to (Moquette, io.moquette:moquette-broker) and the meeting server that
 * answers the SDK over HTTP (HttpApi) and MQTT (MqttSide), sharing one ServerState. Every address
 * it hands out is the loopback host it listens on; nothing else is called.
 *
 * Run: mvn -o -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=meetingserver.MeetingServer -Dexec.args="--account u1:Alice:tok1 --account u2:Bob:tok2:secret"
 * Options: --host H (127.0.0.1), --http-port N, --broker-port N, --stream-port N, --wb-port N (the share board's, wb_host; 0 = a free port),
 *          --server-id S, --app APPID:APPKEY (check vcs-signature for this app), --log-secret S,
 *          --account ID:NICKNAME:TOKEN[:PASSWORD[:MOBILE]] (repeatable; MOBILE = the account's phone number, e.g. u3:Erin:tok3::13800000003),
 *          --corp ID:NAME:ACCOUNT,ACCOUNT...[:minutes][:record] (repeatable; a corporation of those accounts,
 *          "minutes" = it has AI meeting minutes and transcribes speech, "record" = it records meetings), --sensitive-word W (repeatable; a word a nickname may not hold).
 * The printed address (httpUrl()) ends with "/", as the SDK's hosts do.
 * Point the SDK at it with EzmSDK.setHost(httpUrl()); /vcs/account/get then hands out the broker.
 */
package meetingserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class MeetingServer {

    public static class Options {
        public String host = "127.0.0.1";
        public int httpPort;
        public int brokerPort;
        public int streamPort;
        public int wbPort;
        public String serverId = "ms-local";
        public String logSecret = "";
        public int logTokenSeconds = 3600;
        public List<String[]> accounts = new ArrayList<>();
        public List<String[]> apps = new ArrayList<>();
        public List<String[]> corps = new ArrayList<>();
        public List<String> sensitiveWords = new ArrayList<>();

        public static Options parse(String[] args) {
            Options o = new Options();
            for (int i = 0; i + 1 < args.length; i += 2) {
                String v = args[i + 1];
                switch (args[i]) {
                    case "--host": o.host = v; break;
                    case "--http-port": o.httpPort = Integer.parseInt(v); break;
                    case "--broker-port": o.brokerPort = Integer.parseInt(v); break;
                    case "--stream-port": o.streamPort = Integer.parseInt(v); break;
                    case "--wb-port": o.wbPort = Integer.parseInt(v); break;
                    case "--server-id": o.serverId = v; break;
                    case "--log-secret": o.logSecret = v; break;
                    case "--app": o.apps.add(v.split(":", 2)); break;
                    case "--account": o.accounts.add(v.split(":", 5)); break;
                    case "--corp": o.corps.add(v.split(":")); break;
                    case "--sensitive-word": o.sensitiveWords.add(v); break;
                    default: throw new IllegalArgumentException("unknown option " + args[i]);
                }
            }
            return o;
        }
    }

    public final Options options;
    public final ServerState state;
    private Server broker;
    private MqttSide mqtt;
    private HttpApi http;

    public MeetingServer(Options options) {
        this.options = options;
        this.state = new ServerState(options.serverId);
    }

    static int freePort(String host) throws IOException {
        try (ServerSocket s = new ServerSocket()) {
            s.bind(new InetSocketAddress(host, 0));
            return s.getLocalPort();
        }
    }

    public MeetingServer start() throws Exception {
        if (options.brokerPort == 0) options.brokerPort = freePort(options.host);
        if (options.streamPort == 0) options.streamPort = freePort(options.host);
        if (options.wbPort == 0) options.wbPort = freePort(options.host);
        Properties p = new Properties();
        p.setProperty("host", options.host);
        p.setProperty("port", String.valueOf(options.brokerPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("immediate_buffer_flush", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));

        for (String[] app : options.apps) state.appKeys.put(app[0], app.length > 1 ? app[1] : "");
        for (String[] a : options.accounts) {
            ServerState.Account added = state.addAccount(a[0], a.length > 1 ? a[1] : a[0], a.length > 2 ? a[2] : ServerState.newToken(),
                    a.length > 3 && !a[3].isEmpty() ? a[3] : null);
            if (a.length > 4) added.mobile = a[4];
        }

        for (String[] c : options.corps) {
            List<String> flags = c.length > 3 ? Arrays.asList(c).subList(3, c.length) : List.of();
            state.addCorporation(c[0], c.length > 1 ? c[1] : c[0], c.length > 2 ? Arrays.asList(c[2].split(",")) : new ArrayList<>(),
                    flags.contains("minutes")).record = flags.contains("record");
        }

        state.sensitiveWords.addAll(options.sensitiveWords);

        mqtt = new MqttSide(state, options.host, options.brokerPort);
        mqtt.start();
        http = new HttpApi(state, mqtt, options);
        http.start(options.host, options.httpPort);
        options.httpPort = http.port();
        return this;
    }

    /** The base URL for EzmSDK.setHost and VCSLoggerManager's domain; it ends with "/". */
    public String httpUrl() {
        return http.baseUrl();
    }

    public int brokerPort() {
        return options.brokerPort;
    }

    public ServerState.Account addAccount(String id, String nickname, String token) {
        return state.addAccount(id, nickname, token, null);
    }

    public void stop() {
        if (http != null) http.stop();
        if (mqtt != null) mqtt.stop();
        if (broker != null) broker.stopServer();
    }

    public static void main(String[] args) throws Exception {
        MeetingServer s = new MeetingServer(Options.parse(args)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("meeting server: " + s.httpUrl() + "  broker: tcp://" + s.options.host + ":" + s.brokerPort()
                + "  server id: " + s.options.serverId);
        for (ServerState.Account a : s.state.accountsById.values()) {
            System.out.println("  account " + a.id + " (" + a.nickname + ") token " + a.token);
        }
        Thread.currentThread().join();
    }
}
