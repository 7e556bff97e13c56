/*
 * Carries one pending token refresh from MtRequestInterceptor to the thread that finishes it. It
 * holds the interceptor, the 401 message, the chain to retry, the one-slot array that receives the
 * retried response, and the latch the interceptor waits on.
 */
package com.pellalio.vcs;

import com.ys7.ezm.application.RefreshTokenListener;

import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 刷新token回调
 */
class RefreshTokenCallback implements RefreshTokenListener {

    final MtRequestInterceptor interceptor;
    final String msg;
    final Interceptor.Chain chain;
    final Response[] responses;
    final CountDownLatch latch;

    RefreshTokenCallback(MtRequestInterceptor interceptor, String msg, Interceptor.Chain chain, Response[] responses, CountDownLatch latch) {
        this.interceptor = interceptor;
        this.msg = msg;
        this.chain = chain;
        this.responses = responses;
        this.latch = latch;
    }

    /**
     * 异步回调
     *
     * @param newToken 新的token
     */
    @Override
    public void onRefreshTokenResult(String newToken) {
        // Moves the retry onto a new thread, so the caller of onRefreshTokenResult is not blocked
        // by the network call while the interceptor waits on the latch.
        new Thread(new RefreshTokenRunnable(this, newToken)).start();
    }
}
