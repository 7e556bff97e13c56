/*
 * Wraps three VcsApi2 calls. Each gets the service from RetrofitManager, runs the request on the
 * io scheduler and delivers the result to the given YsCallback on the Android main thread.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtSensitiveCheckResponseData;
import com.ys7.ezm.http.response.SaveWxCodeData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MeetingApiHelper {
  public static void checkSensitiveContent(final String content, final YsCallback<BaseResponse<MtSensitiveCheckResponseData>> callback) {
    RetrofitManager.getInstance().getService(VcsApi2.class).checkSensitiveContent(content).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
  }

  public static void getWxaCode(final String scene, final YsCallback<BaseResponse<SaveWxCodeData>> callback) {
    // Picks "release" when the web host and the API host are equal and "trial" otherwise; the
    // width is always sent as 1280.
    String envVersion = TextUtils.equals(AppSettings.getWebHost(), AppSettings.getHost()) ? "release" : "trial";
    RetrofitManager.getInstance().getService(VcsApi2.class).getWxaCode(scene, envVersion, 1280).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
  }

  public static void getWechatPersonInfo(String code, YsCallback<BaseResponse> callback) {
    RetrofitManager.getInstance().getService(VcsApi2.class).getWechatPersonInfo(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
  }
}
