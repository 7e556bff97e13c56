/*
 * Adds app id, token, language and signature headers to outgoing OkHttp requests and recovers from
 * token expiry. For requests without an annotation value, intercept signs the request, sends it,
 * then reads the response body as JSON. A code of "401" asks EzmSDK's listener for a new token
 * through a RefreshTokenCallback, and the calling thread waits on a latch. Meanwhile
 * RefreshTokenRunnable stores the token, retries the request and fills a shared one-slot array.
 * tokenRefreshing and lastRefreshTime, written by that runnable, let 401s within 5 s of a refresh
 * retry directly.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.event.MtTokenExpiredEvent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MtRequestInterceptor implements Interceptor {
    /**
     * Plain String.compareTo, so parameters sort by UTF-16 code unit; this order defines the
     * string that gets signed.
     */
    public static Comparator<String> paramComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    };

    //同一刷新token期间内首次刷新
    boolean tokenRefreshing = false;
    /**
     * Epoch milliseconds of the last completed refresh, written by RefreshTokenRunnable; it starts
     * at 0, so the first 401 always requests a refresh.
     */
    long lastRefreshTime;
    /**
     * Lets logoutAndNotify act at most once per 5 s.
     */
    private long lastLogoutTime;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String loggedInVal = OkHttpUtils.getRequestAnnotationValue(originalRequest);

        Response response = null;
        Request newRequest;
        // An empty annotation value (null or "") means the request is signed here and later
        // checked for token expiry. Any other value sends the request unchanged and returns its
        // response as is.
        if (TextUtils.isEmpty(loggedInVal)) {
            newRequest = addAuthHeaders(chain.request());
        } else {
            newRequest = chain.request();
        }
        // Logging failures are swallowed so they cannot stop the request from being sent.
        try {
            HttpLogger.logRequest(newRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        response = chain.proceed(newRequest);
        if (TextUtils.isEmpty(loggedInVal)) {
            response = handleUnauthorized(response, chain);
        }
        return response;
    }

    /**
     * response 401  refresh token  proceed
     */
    private Response handleUnauthorized(final Response originalResponse, final Chain chain) {
        // Any failure in this block, such as a body that is not JSON, is caught below and the
        // original response is returned.
        Response response = originalResponse;
        try {
            ResponseBody responseBody = response.body();


            BufferedSource source = responseBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(StandardCharsets.UTF_8);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
            // 读取值的时候 调用cloneBuffer的就可以了，原缓冲区保持不变
            Buffer bufferClone = buffer.clone();
            String bodyString = bufferClone.readString(charset);

            String reponseUrl = response.request().url().toString();
            Logger.info("okhttp rtc url:" + reponseUrl + " bodyString:" + bodyString);
            HttpLogger.logResponse(response, bodyString);

            JSONObject object = new JSONObject(bodyString);

            // Expiry is read from the JSON "code" field, compared as a string, not from the HTTP
            // status line.
            String status = object.optString("code");
            buffer.close();
            //token 401 处理：
            if ("401".equals(status)) {
                String msg = object.optString("msg");

                Logger.debug("MtRequestInterceptor===" + hashCode() + " chain:" + chain.hashCode() + " msg:" + msg);

                //1、同时回调onTokenExpired,如何防止多次回调？
                synchronized (MtRequestInterceptor.class) {

                    //1） 当前刷新与上次刷新相比,相隔时间5秒内，认为还在使用同一个token,否则使用新的token
                    if (System.currentTimeMillis() - lastRefreshTime > 5000) {
                        // Example: a refresh finished at t=10000 ms. A 401 at t=13000 keeps
                        // tokenRefreshing and retries directly, while one at t=16000 clears it and
                        // requests a new token.
                        tokenRefreshing = false;
                    }

                    //2) 当前已经是刷新的post token,重新post
                    if (tokenRefreshing) {
                        // Built from chain.request(), the request before signing, so headers are
                        // not added twice and the token and timestamp are current.
                        Request refreshRequest = addAuthHeaders(chain.request());
                        Logger.debug("===token refreshed,chain.proceed===" + chain.request());
                        return chain.proceed(refreshRequest);
                    } else {
                        //else 当前是单线行，进行刷新
                        final CountDownLatch latch = new CountDownLatch(1);//只执行一次
                        final Response[] responses = {null};
                        Logger.debug("===request refresh token===");
                        // When the listener calls onRefreshTokenResult, RefreshTokenCallback
                        // starts RefreshTokenRunnable, which retries the request, stores the
                        // response in responses[0] and counts the latch down.
                        EzmSDK.getEzmListener().onTokenExpired(new RefreshTokenCallback(this, msg, chain, responses, latch));

                        // The class lock stays held for up to 20 s, so other threads reaching a
                        // 401 wait here. Once the runnable has set tokenRefreshing, they take the
                        // direct retry branch.
                        latch.await(20, TimeUnit.SECONDS);//最多等20秒

                        // On timeout, an empty token or an IOException in the runnable, the slot
                        // is still null and the original 401 response is returned.
                        Response resultResponse = responses[0];
                        if (resultResponse != null) {
                            response = resultResponse;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * With lastLogoutTime starting at 0, the first call always passes; calls at t and t+3000 ms
     * log out and post the event only once.
     */
    void logoutAndNotify(String msg, boolean isLogin) {
        final long current = System.currentTimeMillis();
        if (current - lastLogoutTime > 5 * 1000) {
            lastLogoutTime = current;
            EzmSDK.logout();
            EventBus.getDefault().post(new MtTokenExpiredEvent(msg, isLogin));
        }
    }


    /**
     * Called with the request as it came from the chain, both for the first send and for every
     * retry.
     */
    final Request addAuthHeaders(Request originalRequest) {
        Request.Builder builder = originalRequest.newBuilder();
        builder.addHeader("Accept", "application/json");
        builder.addHeader("vcs-appid", EzmHelper.getInstance().getAppId());
        // vcs-token is sent only when a token is set, and vcs-Lang only when the app locale's
        // language is English.
        if (EzmHelper.getInstance().getToken() != null) {
            builder.addHeader("vcs-token", EzmHelper.getInstance().getToken());
        }

        if (TextUtils.equals(LocaleHelper.INSTANCE.getLocale().getLanguage(),
                Locale.ENGLISH.getLanguage())) {//判断是中文还是英文
            builder.addHeader("vcs-Lang", "en");
        }

        //签名验证处理
        if (originalRequest.body() != null) {
            // Requests without a body get no signature. The list always starts with appid, so the
            // deleteCharAt below always has a character to remove.
            List<String> paramList = new ArrayList<>();
            paramList.add("appid" + "=" + EzmHelper.getInstance().getAppId());
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Only a non-empty FormBody contributes its fields and a timestamp in seconds. For
            // other bodies, such as JSON, the signature covers appid alone and the body is left as
            // is.
            if (originalRequest.body() instanceof FormBody && ((FormBody) originalRequest.body()).size() > 0) {
                FormBody formBody = (FormBody) originalRequest.body();
                for (int i = 0; i < formBody.size(); i++) {
                    formBuilder.add(formBody.name(i), formBody.value(i));
                    paramList.add(formBody.name(i) + "=" + formBody.value(i));
                }
                String timestamp = "" + System.currentTimeMillis() / 1000;
                formBuilder.add("timestamp", timestamp);
                paramList.add("timestamp=" + timestamp);
            }
            // Example: fields b=2 and a=1 with timestamp T sign "a=1&appid=X&b=2&timestamp=T",
            // since '=' sorts before 'p'.
            Collections.sort(paramList, paramComparator);
            StringBuilder builderStr = new StringBuilder();
            for (String param : paramList) {
                builderStr.append(param).append("&");
            }
            // Drops the '&' after the last parameter.
            builderStr.deleteCharAt(builderStr.length() - 1);
            // The joined string is passed to HmacSha1Util.hmacSha1 with the app key, and its
            // result becomes the vcs-signature header.
            String signature = HmacSha1Util.hmacSha1(builderStr.toString(), EzmHelper.getInstance().getAppKey());
            builder.addHeader("vcs-signature", signature);
            // Form bodies are replaced by the rebuilt one that carries the timestamp, and
            // builder.post also sets the method to POST. An empty FormBody is replaced by another
            // empty form.
            if (originalRequest.body() instanceof FormBody) {
                builder.post(formBuilder.build());
            }
        }
        return builder.build();
    }
}
