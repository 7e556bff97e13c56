/*
 * onCreate makes a SuperFileView2 the whole content, applies the watermark text, and registers a
 * path listener that either reports an empty path, downloads a remote file or displays a local
 * one. Downloads are streamed into a per-URL file in the cache directory and then reach the same
 * display method as local files, whose init callback hides the view's status text. Empty paths and
 * download failures end in a status text on the view.
 */
package com.hikvision.mylibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.hikvision.mylibrary.OfficeOnlineView;
import com.hikvision.mylibrary.ui.utillib.LoadFileModel;
import com.hikvision.mylibrary.ui.utillib.StringUtil;
import com.hikvision.mylibrary.ui.view.SuperFileView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文档预览页：在SuperFileView2中显示path指向的文件（网络地址先下载到缓存目录），warter非空时盖上水印。
 */
public class FileDisplayActivity extends AppCompatActivity {
    private static final String TAG = "返回数据";
    private SuperFileView2 mSuperFileView;
    private String filePath;

    /**
     * Static entry point; url may be remote or local, and a null or empty warter leaves the
     * watermark off.
     */
    public static void show(Activity context, String url, String warter) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("path", url);
        intent.putExtra("warter", warter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuperFileView = new SuperFileView2(this);
        setContentView(mSuperFileView);
        filePath = getIntent().getStringExtra("path");
        String warter = getIntent().getStringExtra("warter");
        // Only non-empty text turns the watermark on; otherwise its visibility is left to
        // SuperFileView2.
        if (StringUtil.notEmpty(warter)) {
            mSuperFileView.setWaterMarkViewGoneOrVisible(View.VISIBLE);
            mSuperFileView.setWaterMark(warter);
        }
        mSuperFileView.setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 superFileView2) {
                if (StringUtil.empty(filePath)) {
                    superFileView2.setText("文件路径无效");
                } else if (filePath.contains("http")) {
                    downLoadFromNet(filePath);
                } else {
                    display(new File(filePath));
                }
            }
        });
        mSuperFileView.show();
    }

    private void display(File file) {
        mSuperFileView.displayFile(file, "", new OfficeOnlineView.InitPDFCallBack() {
            @Override
            public void pdfInit(int currentPages) {
                // Once the viewer reports it is initialised, the view's status text is hidden.
                mSuperFileView.hideText();
            }

            @Override
            public void pdfScrolled(int index, float positionOffset) {
            }
        });
    }

    private void downLoadFromNet(final String url) {
        // One cache file per URL hash, always with a .pdf suffix whatever the content, and
        // downloading the same URL again overwrites it. A negative hash such as -1 becomes
        // ffffffff, so the name never has a minus sign.
        final File cacheFile = new File(getCacheDir(), "file_display_" + Integer.toHexString(url.hashCode()) + ".pdf");
        LoadFileModel.loadPdfFile(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for a non-2xx response, and the NullPointerException
                // that follows lands in the catch, so HTTP errors also show the failure text. The
                // stream is copied 2 KB at a time and never held whole in memory.
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "文件下载异常 = " + e);
                    // Reuses the failure handler so a broken download shows the same text; a
                    // partial file stays until the next download of that URL truncates it.
                    onFailure(call, e);
                    return;
                }
                // display touches views, so it is posted to the UI thread.
                runOnUiThread(() -> display(cacheFile));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "文件下载失败");
                runOnUiThread(() -> mSuperFileView.setText("文件下载失败"));
            }
        });
    }
}
