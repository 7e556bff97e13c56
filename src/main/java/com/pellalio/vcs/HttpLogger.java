/*
 * Turns OkHttp traffic into diagnostics. logRequest prints a request's URL, headers and body, but
 * only in debug builds. logResponse logs a response string, then passes its code, msg and data to
 * MMKVUtil's requester, along with the request's method, host, path, decoded body and round-trip
 * time. Both methods share readRequestBody, and failures while reading or parsing are caught and
 * dropped.
 */
package com.pellalio.vcs;

import com.pellalio.vcs.util.MMKVUtil;
import com.ys7.ezm.application.EzmSDK;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpLogger {

    public static void logRequest(Request request){
        if (EzmSDK.isDebug()) {
            Logger.log("okhttp request url:" + request.url() +
                    "\nheaders:\n" + request.headers().toString() + "body:\n" +
                    readRequestBody(request));
        }
    }

    /**
     * Copies the body into an okio Buffer and decodes it with the charset from its content type,
     * falling back to UTF-8. Returns null when the request has no body, and the string "error" if
     * writing or decoding throws.
     */
    static String readRequestBody(Request request) {
        String text = "error";
        try {
            RequestBody body = request.body();
            if (body != null) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Charset charset = StandardCharsets.UTF_8;
                MediaType type = body.contentType();
                if (type != null) {
                    charset = type.charset(StandardCharsets.UTF_8);
                }
                return buffer.readString(charset);
            } else {
                text = null;
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    static boolean hasItems(JSONObject json) {
        boolean hasItems = false;
        try {
            JSONObject data = json.optJSONObject("data");
            JSONArray items = null;
            if (data != null) {
                // getJSONArray throws when data has no items array, and that lands in the catch.
                // So the result is true only when data.items exists as an array.
                items = data.getJSONArray("items");
            }
            if (items != null) {
                hasItems = true;
            }
        } catch (Exception ignored) {
            // ignored
        }
        return hasItems;
    }

    public static void logResponse(Response response, String body) {
        try {
            Logger.log(body);
            String method = response.request().method();
            String scheme = response.request().url().scheme();
            String host = response.request().url().host();
            String url = response.request().url().encodedPath();
            String reqBody = readRequestBody(response.request());
            // If the body is not a JSON object this throws and nothing reaches MMKVUtil, though
            // the raw body has already been logged above.
            JSONObject bodyObj = new JSONObject(body);
            int code = bodyObj.optInt("code");
            String msg = bodyObj.optString("msg");
            String data = null;
            // When data.items is present, data stays null, so list payloads are not passed on.
            if (!hasItems(bodyObj)) {
                data = bodyObj.optString("data");
            }
            int responseCode = response.code();
            long end = response.receivedResponseAtMillis();
            long start = response.sentRequestAtMillis();
            // Example: sent at 1000 ms and received at 1250 ms gives a delay of 250, passed on as
            // the string "250".
            long delay = end - start;
            MMKVUtil.getInstance().requester(host, url, method, scheme, reqBody, code, msg, data, responseCode, String.valueOf(delay));
        } catch (Exception ignored) {
        }
    }
}
