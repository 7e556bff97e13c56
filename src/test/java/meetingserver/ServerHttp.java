package meetingserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/** A form POST to the meeting server, for the setup steps a test does not test (the peer's side). */
public final class ServerHttp {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private ServerHttp() {
    }

    public static JsonObject post(MeetingServer server, String path, String token, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are taken two at a time, so a trailing name without a value is dropped: ("a", "1",
        // "b") gives a=1.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        // The path's first character, its leading slash, is cut off before it is appended to the
        // base URL: "/vcs/room/kickout" becomes "vcs/room/kickout".
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.httpUrl() + path.substring(1)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("vcs-token", token)
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        String body = CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
        // A reply that is not a JSON object throws here instead of returning null.
        return JsonParser.parseString(body).getAsJsonObject();
    }
}
