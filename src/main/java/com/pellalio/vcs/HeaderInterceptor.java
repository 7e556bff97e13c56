package com.pellalio.vcs;

import com.ys7.ezm.application.EzmHelper;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the meeting API's plain headers (Accept, vcs-appid, vcs-token when there is one, vcs-Lang
 * "en" for an English locale) without signing the body: used by clients that send a body the
 * signature cannot cover, such as the multipart upload to cloud storage.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("Accept", "application/json");
        builder.addHeader("vcs-appid", EzmHelper.getInstance().getAppId());
        if (EzmHelper.getInstance().getToken() != null) {
            builder.addHeader("vcs-token", EzmHelper.getInstance().getToken());
        }
        if (Locale.ENGLISH.getLanguage().equals(LocaleHelper.INSTANCE.getLocale().getLanguage())) {
            builder.addHeader("vcs-Lang", "en");
        }
        return chain.proceed(builder.build());
    }
}
