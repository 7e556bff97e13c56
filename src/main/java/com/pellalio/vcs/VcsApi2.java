/*
 * Retrofit service with three form-encoded POST calls, each returning an RxJava Observable of
 * BaseResponse. The @Field names are the form keys sent. MeetingApiHelper obtains it through
 * RetrofitManager.getService and subscribes on its behalf.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtSensitiveCheckResponseData;
import com.ys7.ezm.http.response.SaveWxCodeData;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VcsApi2 {
  @FormUrlEncoded
  @POST("/vcs/account/sensitive/check")
  Observable<BaseResponse<MtSensitiveCheckResponseData>> checkSensitiveContent(@Field("content") String content);

  @FormUrlEncoded
  @POST("/rtc/wx/wxa/getwxacodeunlimit")
  Observable<BaseResponse<SaveWxCodeData>> getWxaCode(@Field("scene") String scene, @Field("env_version") String envVersion, @Field("width") int width);

  @FormUrlEncoded
  @POST("/rtc/wx/wxa/getWechatPersonInfo")
  Observable<BaseResponse> getWechatPersonInfo(@Field("person_info") String personInfo);
}
