/*
 * OkHttp interceptor for requests that carry a method annotation value. It moves the request onto
 * the host configured for that value and adds the stored IM token as a "token" header. On meta
 * codes 7003 or 7004 it fetches a new token synchronously, saves it to the account data and sends
 * the request once more. Requests without the annotation pass through untouched.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtIMToken;

import java.io.EOFException;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ImTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = OkHttpUtils.getRequestAnnotationValue(chain.request());
        if(TextUtils.isEmpty(url)) return chain.proceed(chain.request());
        Request request = attachToken(chain.request(),url);
        Response response = chain.proceed(request);
        return handleResponse(chain, response, url);
    }

    private Response handleResponse(Chain chain,Response response,String annotationValue) throws EOFException {
        if(null == response.body()){
            return response;
        }
        String body = OkHttpUtils.readResponseBody(response);
        Logger.log("okhttp im url:"+ response.request().url().toString() +" body:"+body);
        // A null or empty body comes back as is, with no token check.
        if(TextUtils.isEmpty(body)) return response;
        try {
            HttpLogger.logResponse(response,body);
            JSONObject jsonObject = new JSONObject(body);
            JSONObject meta = jsonObject.getJSONObject("meta");
            // A missing meta object or code throws JSONException, which the catch below turns into
            // a return of the original response.
            Long code = meta.getLong("code");
            if (7003 == code || 7004 == code) {//IM token失效
                retrofit2.Response<BaseResponse<MtIMToken>> responseToken = RetrofitManager.getInstance().getService(VcsApi3.class).getImToken(2).execute();
                if (responseToken.isSuccessful()) {
                    BaseResponse<MtIMToken> tokenBaseResponse = responseToken.body();
                    if (null != tokenBaseResponse && tokenBaseResponse.succeed() && null != tokenBaseResponse.data
                            && !TextUtils.isEmpty(tokenBaseResponse.data.im_token)) {
                        Logger.log("okttp 刷新 IMtoken");
                        EzmHelper.getInstance().getAccountData().setImToken(tokenBaseResponse.data.im_token);
                        // Rebuilt from the chain's original request rather than the rewritten one,
                        // so attachToken applies the host and the new token afresh.
                        Request.Builder mBuilder = chain.request().newBuilder();
                        // The response of this second call is returned without inspection, so a
                        // token failure is retried at most once per request.
                        return chain.proceed(attachToken(mBuilder.build(), annotationValue));
                    }
                }
            }
        } catch (Exception  e) {
        }
        return response;
    }

    private Request attachToken(Request request,String annotationValue) {
        if(TextUtils.isEmpty(annotationValue)) return request;
        // If the host configured for the value does not parse, or the URL merge returns null, the
        // request is sent unchanged and gets no token header.
        HttpUrl annotationUrl = HttpUrl.parse(AppSettings.getHostForType(annotationValue));
        if(null != annotationUrl){
            HttpUrl newUrl = OkHttpUtils.replaceUrlPathKeepHost(annotationUrl, request.url());
            if(null != newUrl){
                Request.Builder builder = request.newBuilder().url(newUrl);
                if(null != EzmHelper.getInstance().getAccountData() &&
                        !TextUtils.isEmpty(EzmHelper.getInstance().getAccountData().getImToken())){
                    builder.addHeader("token", EzmHelper.getInstance().getAccountData().getImToken());
                }
                request = builder.build();
            }
        }
        return request;
    }
}
