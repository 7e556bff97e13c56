/*
 * OkHttp interceptor that repeats a request until it gets a successful response, the retry count
 * that OkHttpUtils reads from the request runs out, or the request has no token header. Each
 * attempt waits two seconds first, closes the previous response and logs the new body. Exceptions
 * are kept and the loop carries on.
 */
package com.pellalio.vcs

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // 获取请求的重试次数：0 表示不重试，-1 表示不限次数
        val retryCount = OkHttpUtils.getRetryCount(request)

        var tryCount = 0L

        // A count of 0 sends the request once, with no delay and no logging.
        if (retryCount == 0L) {
            val response = chain.proceed(request)
            return response
        }

        // 获取 header 中的 token
        val token = request.headers["token"]

        var response: Response? = null
        var exception: Exception? = null

        // 重试逻辑
        do {
            // Take retryCount 3 and a server that keeps failing: attempts 1, 2 and 3 run, then
            // tryCount 3 is not below 3, and the last unsuccessful response is returned. An empty
            // token stops the loop after the first attempt.
            try {
                // 重试计数
                tryCount++

                // 打印 token（不输出明文）
                Logger.info("okhttp intercept token:" + if (TextUtils.isEmpty(token)) "" else "***")

                // 重试时打印 URL
                Logger.info("正在进行第${tryCount}次请求：" + request.url)
                // This two-second pause also comes before the very first attempt.
                Thread.sleep(2000)
                // 发起请求
                val newResponse = chain.proceed(request)
                // 关闭之前的 response（如果有）
                response?.close()
                response = newResponse

                // 打印响应内容
                val body = OkHttpUtils.readResponseBody(response)
                Logger.info("okhttp retry url:" + request.url + " body:" + body)

            } catch (e: Exception) {
                // 捕获异常并保存
                exception = e
                Logger.info("发生异常：" + e.message)
                // 如果发生异常，继续进行重试
            }

        } while (!isSuccessfulResponse(response) && (retryCount == -1L || tryCount < retryCount) && !TextUtils.isEmpty(
                token
            )
        )

        // 一次响应都没有拿到时，抛出最后一次的异常
        if (response == null) {
            // This is reached only when every attempt threw before it produced a response, so the
            // last exception is set.
            throw exception!!
        }

        return response
    }

    private fun isSuccessfulResponse(response: Response?): Boolean {
        return response?.isSuccessful ?: false
    }
}
