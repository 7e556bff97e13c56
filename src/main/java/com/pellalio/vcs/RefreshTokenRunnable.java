/*
 * Completes a token refresh off the caller's thread. It stores the new token, marks the
 * interceptor's refresh window and retries the waiting request, or logs out. It then releases the
 * interceptor thread.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;

import java.io.IOException;

/**
 * token 刷新完成
 */
class RefreshTokenRunnable implements Runnable {

    final RefreshTokenCallback callback;

    final String newToken;

    RefreshTokenRunnable(RefreshTokenCallback refreshTokenCallback, String newToken) {
        this.callback = refreshTokenCallback;
        this.newToken = newToken;
    }

    @Override
    public void run() {
        Logger.debug("===token refreshed===");
        boolean isLogin = EzmSDK.isLogin();
        EzmHelper.getInstance().setToken(null);
        EzmHelper.getInstance().setToken(newToken);
        //1、有可能有多个请求一起回来报401，只有第一个回来的进行token刷新，其它直接chain.proceed

        callback.interceptor.tokenRefreshing = true;
        // Marks the interceptor's 5 s window, in which other 401s retry with the new token instead
        // of asking again. This happens even when newToken is empty.
        callback.interceptor.lastRefreshTime = System.currentTimeMillis();

        try {
            if (TextUtils.isEmpty(newToken)) {
                // With no token there is no retry; responses[0] stays null, so the interceptor
                // returns the original 401 response.
                callback.interceptor.logoutAndNotify(callback.msg, isLogin);
            } else {
                //3)当前请求proceed
                Logger.debug("===token refreshed===chain.proceed first===" + callback.chain.request());
                // The retried response goes into the shared slot that the interceptor reads after
                // the latch opens.
                callback.responses[0] = callback.chain.proceed(callback.interceptor.addAuthHeaders(callback.chain.request()));
            }
        } catch (IOException e) {
            callback.interceptor.logoutAndNotify(callback.msg, isLogin);
            e.printStackTrace();
        }
        Logger.debug("===token refreshed===release lock");
        // Reached after both the success path and the IOException path, so the waiting interceptor
        // wakes before its 20 s limit.
        callback.latch.countDown();
    }
}
