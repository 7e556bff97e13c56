/*
 * Sends JSON POSTs and multipart file uploads asynchronously through OkHttp and reports each
 * outcome to an HttpCallBack on an OkHttp worker thread rather than the caller's thread. Every
 * response path ends in either onSucceed followed by onComplete(true), or an error report followed
 * by onComplete(false). postForJson, uploadZip and uploadFile treat a parsed bean whose ret code
 * is 0 as success and log elapsed time. executePost treats bean code 200 as success and tags its
 * request so cancelCallWithKey can find it. The static client and TOKEN are shared state: the
 * uploads read TOKEN when they build their request.
 */
package com.pellalio.vcs.http;

import com.pellalio.vcs.bean.BaseBean;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.VcsLogUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    private static final String TAG_RESPONSE = "HttpResponse";
    /**
     * Used by every method except uploadFile, so its dispatcher holds the queued and running calls
     * that cancelCallWithKey searches.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Sent as the Bearer value by uploadZip and uploadFile; it is read when each request is built,
     * so a new value only affects uploads started afterwards.
     */
    public static String TOKEN = "";

    /**
     * Posts json as application/json and returns at once; the outcome arrives later through
     * callBack, which may be null, in which case only the log lines are written.
     */
    public static <T extends BaseBean> void postForJson(Class<T> tClass, String url, String json, HttpCallBack<T> callBack) {
        VcsLogUtil.getInstance().LoggerLog("开始刷新token" + "   url:" + url);
        // Captured before enqueueing and read inside the callbacks, so each log line reports
        // milliseconds from here to that outcome.
        long startTimestamp = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, MediaType.get("application/json")))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure with no HTTP response, such as a refused connection: reported
                // as a message prefixed with onFailure:, then completion false.
                if (callBack != null) {
                    callBack.onServerError("onFailure:" + e.getMessage());
                    callBack.onComplete(false);
                }
                VcsLogUtil.getInstance().LoggerLog("完成刷新token，onFailure:" + e.getMessage() + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // One guard for four cases: a null response, a non-2xx status, no callback or no
                // body; because a null callBack also stops here, the code below can call callBack
                // without a null check.
                if (response == null || !response.isSuccessful() || callBack == null || response.body() == null) {
                    if (callBack != null) {
                        // Reported when response is null; otherwise the real status is used, so a
                        // 500 gives "onResponse error：500  msg:" followed by the server's status
                        // message.
                        int errCode = -1;
                        String errMsg = "";
                        if (response != null) {
                            errCode = response.code();
                            errMsg = response.message();
                        }
                        callBack.onServerError("onResponse error：" + errCode + "  msg:" + errMsg);
                        callBack.onComplete(false);
                        VcsLogUtil.getInstance().LoggerLog("完成刷新token，onResponse error：" + errCode + "  msg:" + errMsg + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                    }
                    // Releases the connection held by the unread response before leaving.
                    if (response != null && response.body() != null) {
                        response.close();
                    }
                    return;
                }
                T baseBean = null;
                try {
                    // string() reads the whole body into memory and closes it; any exception from
                    // reading or parsing is printed and leaves baseBean null.
                    baseBean = JsonUtil.parseObject(response.body().string(), tClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null here comes either from a caught exception or from JsonUtil returning
                // null, and both are reported as the same parse error.
                if (baseBean == null) {
                    callBack.onServerError("JSONObject parse object error");
                    callBack.onComplete(false);
                    VcsLogUtil.getInstance().LoggerLog("完成刷新token，JSONObject parse object error" + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                    return;
                }
                // Success is decided by the body, not the HTTP status: a 200 response whose ret
                // code is, say, 3 still goes to onServerError with that code and its cn text.
                if (baseBean.getRet().getCode() == 0) {
                    callBack.onSucceed(baseBean);
                    callBack.onComplete(true);
                    VcsLogUtil.getInstance().LoggerLog("完成刷新token" + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                } else {
                    callBack.onServerError("error code:" + baseBean.getRet().getCode() + "  cn:" + baseBean.getRet().getCn());
                    callBack.onComplete(false);
                    VcsLogUtil.getInstance().LoggerLog("完成刷新token，error code:" + baseBean.getRet().getCode() + "  cn:" + baseBean.getRet().getCn() + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                }
            }
        });
    }

    /**
     * Posts file as a multipart form part named file with type application/zip and the Bearer
     * TOKEN header. When the file does not exist it prints a console line and returns, so callBack
     * receives nothing, not even onComplete.
     */
    public static <T extends BaseBean> void uploadZip(Class<T> tClass, File file, String url, HttpCallBack<T> callBack) {
        if (!file.exists()) {
            System.out.println("文件不存在");
            return;
        }
        VcsLogUtil.getInstance().LoggerLog("开始上传zip" + "   url:" + url);
        long startTimestamp = System.currentTimeMillis();
        Request request = new Request.Builder().url(url).addHeader("Authorization", "Bearer " + TOKEN)
                .post(new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(),
                                RequestBody.create(file, MediaType.parse("application/zip")))
                        .build())
                .build();
        // The handling below follows postForJson step for step, with the same guard, the same
        // parse and the same ret code 0 check; only the log text differs.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.onServerError("onFailure:" + e.getMessage());
                    callBack.onComplete(false);
                }
                VcsLogUtil.getInstance().LoggerLog("完成上传zip，onFailure:" + e.getMessage() + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response == null || !response.isSuccessful() || callBack == null || response.body() == null) {
                    if (callBack != null) {
                        int errCode = -1;
                        String errMsg = "";
                        if (response != null) {
                            errCode = response.code();
                            errMsg = response.message();
                        }
                        callBack.onServerError("onResponse error：" + errCode + "  msg:" + errMsg);
                        callBack.onComplete(false);
                        VcsLogUtil.getInstance().LoggerLog("完成上传zip，onResponse error：" + errCode + "  msg:" + errMsg + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                    }
                    if (response != null && response.body() != null) {
                        response.close();
                    }
                    return;
                }
                T baseBean = null;
                try {
                    baseBean = JsonUtil.parseObject(response.body().string(), tClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (baseBean == null) {
                    callBack.onServerError("JSONObject parse object error");
                    callBack.onComplete(false);
                    VcsLogUtil.getInstance().LoggerLog("完成上传zip，JSONObject parse object error" + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                    return;
                }
                if (baseBean.getRet().getCode() == 0) {
                    callBack.onSucceed(baseBean);
                    callBack.onComplete(true);
                    VcsLogUtil.getInstance().LoggerLog("完成上传zip" + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                } else {
                    callBack.onServerError("error code:" + baseBean.getRet().getCode() + "  cn:" + baseBean.getRet().getCn());
                    callBack.onComplete(false);
                    VcsLogUtil.getInstance().LoggerLog("完成上传zip，error code:" + baseBean.getRet().getCode() + "  cn:" + baseBean.getRet().getCn() + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                }
            }
        });
    }

    /**
     * Returns the enqueued Call so the caller can hold or cancel it, and sets tag so
     * cancelCallWithKey can match it by prefix. Unlike the other methods it writes no timing logs,
     * reports errors through the two-argument onServerError with a numeric code, and judges
     * success by getCode() rather than getRet().
     */
    public static <T extends BaseBean> Call executePost(Class<T> tClass, String tag, String url, String json, HttpCallBack<T> callBack) {
        Request request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(json, MediaType.get("application/json")))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call_, IOException e) {
                if (callBack != null) {
                    /**
                     * call.cancel 时Call error，不通知上层
                     */
                    if (!call_.isCanceled() && e.getMessage() != null && !e.getMessage().equals("Socket closed")) {
                        callBack.onServerError(-1, "onFailure:" + e.getMessage());
                    }
                    // Sent even when the error report above was suppressed, so a cancelled call
                    // still reaches onComplete(false) and the caller can finish its own cleanup.
                    callBack.onComplete(false);
                }
            }

            @Override
            public void onResponse(Call call_, Response response) {
                // Checked on its own because the guard below reads response.code() and
                // response.message() for its error report.
                if (response == null) {
                    callBack.onServerError(-1, "onResponse error：" + "response is null");
                    callBack.onComplete(false);
                    return;
                }
                if (!response.isSuccessful() || callBack == null || response.body() == null) {
                    if (callBack != null) {
                        // Here the HTTP status is passed as the code, so a 503 produces
                        // onServerError(503, "onResponse error：503  msg:...").
                        callBack.onServerError(response.code(), "onResponse error：" + response.code() + "  msg:" + response.message());
                        callBack.onComplete(false);
                    }
                    response.close();
                    return;
                }
                T baseBean = null;
                try {
                    baseBean = JsonUtil.parseObject(response.body().string(), tClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (baseBean == null) {
                    // Parse failures are reported with code 101, which keeps them apart from the
                    // HTTP statuses and bean codes reported by the other branches.
                    callBack.onServerError(101, "JSONObject parse object error");
                    callBack.onComplete(false);
                    return;
                }
                // Success is the bean's own code 200; any other value, for example 401, goes to
                // onServerError with that same code and the bean's message.
                if (baseBean.getCode() == 200) {
                    callBack.onSucceed(baseBean);
                    callBack.onComplete(true);
                } else {
                    callBack.onServerError(baseBean.getCode(), "error code:" + baseBean.getCode() + "  cn:" + baseBean.getMessage());
                    callBack.onComplete(false);
                }
                // Runs after either outcome of the code check has been reported.
                response.close();
            }
        });
        return call;
    }

    /**
     * Cancels calls whose String tag starts with key, so key "room1" matches tags "room1" and
     * "room12". A null or empty key returns at once, because every tag starts with the empty
     * string. Each loop stops at its first match, so one invocation cancels at most one queued and
     * one running call.
     */
    public static void cancelCallWithKey(String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // Queued calls are waiting for a free dispatcher slot and are searched first; calls
        // already on the network are searched in the second loop.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            String callStringTag = (String) call.request().tag();
            if (callStringTag != null && callStringTag.startsWith(key)) {
                VcsLogUtil.getInstance().log("WebRTC   queuedCalls cancelCallWithKey: " + key);
                // A call cancelled here fails with isCanceled() true, so executePost's callback
                // gets only onComplete(false) and no error report.
                call.cancel();
                break;
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            String callStringTag = (String) call.request().tag();
            if (callStringTag != null && callStringTag.startsWith(key)) {
                VcsLogUtil.getInstance().log("WebRTC   runningCalls cancelCallWithKey: " + key);
                call.cancel();
                break;
            }
        }
    }

    /**
     * Multipart upload with four text fields followed by the file, sent as text/plain, with the
     * Bearer TOKEN header; results follow the ret code 0 rule of postForJson. A missing file
     * prints a line and returns without any callback.
     */
    public static <T extends BaseBean> void uploadFile(Class<T> tClass, String device_id, int device_type, String uid, String conf_log_id, File file, String url, HttpCallBack<T> callBack) {
        if (!file.exists()) {
            System.out.println("文件不存在");
            return;
        }
        VcsLogUtil.getInstance().LoggerLog("开始上传file" + "   url:" + url);
        long startTimestamp = System.currentTimeMillis();
        // A new client for each upload, so this call is not in the shared client's dispatcher and
        // cancelCallWithKey cannot reach it.
        OkHttpClient client = new OkHttpClient();

        // device_type is sent as its decimal text, so 2 becomes the field value "2".
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + TOKEN)
                .post(new MultipartBody.Builder()
                        .setType(MultipartBody.FORM) //表单参数类型
                        .addFormDataPart("device_id", device_id)
                        .addFormDataPart("device_type", device_type + "")
                        .addFormDataPart("uid", uid)
                        .addFormDataPart("conf_log_id", conf_log_id)
                        .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("text/plain"))) //对应accept/param key值
                        .build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.onServerError("onFailure:" + e.getMessage());
                    callBack.onComplete(false);
                }
                VcsLogUtil.getInstance().LoggerLog("完成上传File，onFailure:" + e.getMessage() + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Same guard and error report as postForJson: a null response is reported as code
                // -1, otherwise the HTTP status and message are reported.
                if (response == null || !response.isSuccessful() || callBack == null || response.body() == null) {
                    if (callBack != null) {
                        int errCode = -1;
                        String errMsg = "";
                        if (response != null) {
                            errCode = response.code();
                            errMsg = response.message();
                        }
                        callBack.onServerError("onResponse error：" + errCode + "  msg:" + errMsg);
                        callBack.onComplete(false);
                        VcsLogUtil.getInstance().LoggerLog("完成上传File，onResponse error：" + errCode + "  msg:" + errMsg + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                    }
                    if (response != null && response.body() != null) {
                        response.close();
                    }
                    return;
                }
                T baseBean = null;
                try {
                    baseBean = JsonUtil.parseObject(response.body().string(), tClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (baseBean == null) {
                    callBack.onServerError("JSONObject parse object error");
                    callBack.onComplete(false);
                    VcsLogUtil.getInstance().LoggerLog("完成上传File，JSONObject parse object error" + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");

                    return;
                }
                // As in postForJson, ret code 0 means success and any other code is passed with
                // its cn text to onServerError.
                if (baseBean.getRet().getCode() == 0) {
                    callBack.onSucceed(baseBean);
                    callBack.onComplete(true);
                    VcsLogUtil.getInstance().LoggerLog("完成上传File" + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");

                } else {
                    callBack.onServerError("error code:" + baseBean.getRet().getCode() + "  cn:" + baseBean.getRet().getCn());
                    callBack.onComplete(false);
                    VcsLogUtil.getInstance().LoggerLog("完成上传File，error code:" + baseBean.getRet().getCode() + "  cn:" + baseBean.getRet().getCn() + "   耗时：" + (System.currentTimeMillis() - startTimestamp) + "ms");
                }
            }
        });
    }
}
