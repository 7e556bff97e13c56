/*
 * Builds a fresh Retrofit instance for each download, with the host's root as base URL, while the
 * @Url parameter carries the full address. The result reaches the caller's callback asynchronously
 * through enqueue.
 */
package com.hikvision.mylibrary.ui.utillib;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 下载文件（以流的方式，不整个读进内存）
 */
public class LoadFileModel {

    interface LoadFileApi {
        @Streaming
        @GET
        retrofit2.Call<ResponseBody> loadPdfFile(@Url String fileUrl);
    }

    public static void loadPdfFile(String url, Callback<ResponseBody> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .build();
        retrofit.create(LoadFileApi.class).loadPdfFile(url).enqueue(callback);
    }
}
