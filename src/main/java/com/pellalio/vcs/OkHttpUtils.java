/*
 * Helpers for OkHttp requests created by Retrofit. Three methods read annotations on the Retrofit
 * interface method recorded in the request's Invocation tag. One rebuilds a URL so that it keeps
 * another URL's path on the current host. One reads a response body as text. The annotation
 * readers return null or 0 when the tag or the annotation is absent.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import java.io.EOFException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Invocation;

public class OkHttpUtils {

    /**
     * Keeps targetPathUrl's path, query and fragment but takes scheme, host and port from
     * currentUrl. For example, a current host a on port 8443 and a target path /v1/y give /v1/y on
     * host a, port 8443.
     */
    public static HttpUrl replaceUrlPathKeepHost(HttpUrl currentUrl, HttpUrl targetPathUrl) {
        HttpUrl.Builder builder = targetPathUrl.newBuilder();
        // Clear all path segments on the new builder
        for (int i = 0; i < targetPathUrl.pathSize(); i++) {
            builder.removePathSegment(0);
        }
        // Add back path segments from the new URL
        for (String segment : new ArrayList<>(targetPathUrl.encodedPathSegments())) {
            // Segments are added in their encoded form, so percent-escapes in the target path are
            // kept as they are.
            builder.addEncodedPathSegment(segment);
        }
        // Use current (original) host/port/scheme
        builder.scheme(currentUrl.scheme())
                .host(currentUrl.host())
                .port(currentUrl.port());
        return builder.build();
    }

    /**
     * Returns null when the request has no Invocation tag, when the method lacks MethodAlias, or
     * when the alias value is empty.
     */
    public static String getRequestAnnotationValue(Request request) {
        Invocation invocation = request.tag(Invocation.class);
        if (null == invocation) {
            return null;
        }
        Method method = invocation.method();
        MethodAlias methodAlias = method.getAnnotation(MethodAlias.class);
        if (methodAlias == null || TextUtils.isEmpty(methodAlias.value())) {
            return null;
        }
        return methodAlias.value();
    }

    /**
     * Returns 0 when the request has no Invocation tag or the Retrofit method has no
     * RequestTimeout annotation.
     */
    public static long getRequestTimeout(Request request) {
        Invocation invocation = request.tag(Invocation.class);
        if (null == invocation) {
            return 0;
        }
        Method method = invocation.method();
        RequestTimeout requestTimeout = method.getAnnotation(RequestTimeout.class);
        if (requestTimeout == null) {
            return 0;
        }
        return requestTimeout.value();
    }

    /**
     * Returns 0 (no retry) when the request has no Invocation tag or the method has no RetryCount
     * annotation.
     */
    public static long getRetryCount(Request request) {
        Invocation invocation = request.tag(Invocation.class);
        RetryCount retryCount = invocation == null ? null : invocation.method().getAnnotation(RetryCount.class);
        return retryCount == null ? 0 : retryCount.value();
    }

    /**
     * Buffers the whole body and decodes a clone of that buffer, so the buffered bytes stay in the
     * source for whoever reads the body next.
     */
    public static String readResponseBody(Response response) throws EOFException {
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes pulls the entire body into the buffer. Okio's
            // request returns false at the end of the stream instead of throwing.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // A charset parameter in Content-Type overrides UTF-8. If the lookup throws
                    // UnsupportedCharsetException, the error is printed and charset stays UTF-8.
                    charset = contentType.charset(StandardCharsets.UTF_8);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
            return buffer.clone().readString(charset);
        } catch (Throwable throwable) {
            // Any failure, such as an IOException while reading, is rethrown as is, so callers may
            // receive checked exceptions other than the declared EOFException.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the original Throwable is what gets thrown. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) throwable;
    }
}
