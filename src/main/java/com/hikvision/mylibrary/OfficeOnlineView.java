/*
 * Hosts a document viewer inside a Weex page and feeds it either a local file path or a file
 * downloaded over HTTP. The `fileType`, `warter`, `swiperDirection` and `url` props configure the
 * host view. `setUrl` or the JS method `loadData` first registers a path listener through
 * `loadUrl` and then calls `checkDown`, which shows the view. When the listener fires, a remote
 * file is streamed into the `/007` folder on external storage and displayed from there. Page-count
 * and scroll callbacks from the viewer are sent back to JS as the `initPDFView` and
 * `scrolledPDFView` events.
 */
package com.hikvision.mylibrary;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.hikvision.mylibrary.ui.utillib.LoadFileModel;
import com.hikvision.mylibrary.ui.utillib.StringUtil;
import com.hikvision.mylibrary.ui.view.SuperFileView2;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class OfficeOnlineView extends WXComponent<SuperFileView2> {
    
    private String TAG = "返回数据";
    private JSCallback callback;
    private String warters = "";
    private String swiperDirection = "";
    
    /**
     * File extension used in cache file names by `getFileName`, which reads it when a download
     * starts, so `fileType` has to arrive before then. With the default empty value, names end in
     * a bare dot.
     */
    String type = "";
    
    
    public OfficeOnlineView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
    
    @Override
    protected SuperFileView2 initComponentHostView(Context context) {
        SuperFileView2 streamPlayer = new SuperFileView2(context);
        Log.d("返回数据", " initComponentHostView");
        return streamPlayer;
    }
    
    ///初始化pdf后返回信息
    public void initPDFView(int pages) {
        // JS receives the page count as a string nested under `detail`; for example, 12 pages
        // fires `{detail: {pages: "12"}}`.
        Map<String, Object> map = new HashMap<>();
        Map detail = new HashMap<>();
        detail.put("pages", pages + "");
        map.put("detail", detail);
        this.fireEvent("initPDFView", map); //参数1：自定义的事件名称
    }
    
    ///滑动pdf后返回信息
    public void pdfFileScrolled(int position, float positionOffset) {
        // Both values are stringified, and the index goes under the key `pages`; position 3 with
        // offset 0.5f fires `{detail: {pages: "3", positionOffset: "0.5"}}`.
        Map<String, Object> map = new HashMap<>();
        Map detail = new HashMap<>();
        detail.put("pages", position + "");
        detail.put("positionOffset", positionOffset + "");
        map.put("detail", detail);
        this.fireEvent("scrolledPDFView", map); //参数1：自定义的事件名称
    }
    
    @WXComponentProp(name = "fileType")
    public void setFileType(String fileType) {
        Log.d("返回数据", " fileType is " + fileType);
        type = fileType;
    }
    
    @WXComponentProp(name = "warter")
    public void setWaterMark(String text) {
        Log.d("返回数据", " warter is " + text);
        warters = text;
        // Empty text hides the watermark view entirely, and any other text makes it visible before
        // setting it, so clearing the prop removes the watermark.
        if (StringUtil.empty(warters)) {
            getHostView().setWaterMarkViewGoneOrVisible(View.GONE);
        } else {
            getHostView().setWaterMarkViewGoneOrVisible(View.VISIBLE);
            getHostView().setWaterMark(warters);
        }
        
    }
    
    @WXComponentProp(name = "swiperDirection")
    public void setSwiperDirection(String swiperDirection) {
        // An empty value is ignored, so an earlier direction (or the default "") is kept rather
        // than being cleared.
        if (!StringUtil.empty(swiperDirection)) {
            this.swiperDirection = swiperDirection;
        }
    }
    
    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        Log.d("返回数据", " setUrl is " + url);
        // The listener is registered before `checkDown` calls `show()`, so it is already in place
        // when the view is shown.
        if (StringUtil.notEmpty(url)) {
            try {
                loadUrl(url);
                checkDown(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @JSMethod
    public void loadData(String url) {
        Log.d("返回数据", " loadData is " + url);
        try {
            loadUrl(url);
            checkDown(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void checkDown(final String url) {
        Log.d("返回数据", " checkDown is ");
        // `hideText` is posted to the view's queue, so it runs on the UI thread after the current
        // work, which means after the `show()` call below.
        getHostView().post(new Runnable() {
            @Override
            public void run() {
                getHostView().hideText();
            }
        });
        getHostView().show();
    }
    
    private void loadUrl(final String url) {
        
        // Makes sure the absolute `/007` folder under external storage exists before any download
        // writes into it.
        File mCacheFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/007");
        
        if (!mCacheFileDir.exists()) {
            mCacheFileDir.mkdirs();
            Log.d(TAG, "创建缓存目录： " + mCacheFileDir.toString());
        }
        
        getHostView().setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 mSuperFileView2) {
                
                // Any address containing "http", including https, is downloaded; everything else
                // is treated as a path on the device.
                if (url.contains("http")) {
                    
                    downLoadFromNet(url, mSuperFileView2);
                    
                } else {
                    
                    File localFile = new File(url);
                    
                    // The anonymous callback forwards viewer events to `initPDFView` and
                    // `pdfFileScrolled`, which fire them to JS.
                    mSuperFileView2.displayFile(localFile, swiperDirection, new InitPDFCallBack() {
                        @Override
                        public void pdfInit(int currentPages) {
                            initPDFView(currentPages);
                        }
                        
                        @Override
                        public void pdfScrolled(int index, float positionOffset) {
                            pdfFileScrolled(index, positionOffset);
                        }
                    });
                    
                }
            }
        });
    }
    
    //获取本地文件
    private File getCacheFile(String url) {
        File mCacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/" + getFileName(url));
        Log.d(TAG, "缓存文件 = " + mCacheFile.toString());
        return mCacheFile;
    }
    
    //获取文件名称
    private String getFileName(String url) {
        // The name is the hex hash code, an underscore, the URL length and the type; a
        // 20-character URL with type "pdf" gives "<hex>_20.pdf". The same URL always maps to the
        // same file, and two URLs share one only if both hash and length match.
        String fileName = Integer.toHexString(url.hashCode()) + "_" + url.length() + "." + type;
        return fileName;
    }
    
    //获取文件后缀名称
    private String getFileType(String paramString) {
        // Returns the text after the last dot: "a/b.docx" gives "docx", while a null, empty or
        // dotless input gives "".
        String str = "";
        
        if (TextUtils.isEmpty(paramString)) {
            
            Log.d(TAG, "paramString---->null");
            return str;
            
        }
        
        Log.d(TAG, "paramString:" + paramString);
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            
            Log.d(TAG, "i <= -1");
            return str;
            
        }
    
        str = paramString.substring(i + 1);
        Log.d(TAG, "paramString.substring(i + 1)------>" + str);
        return str;
        
    }
    
    //获取缓存目录
    private File getCacheDir(String url) {
        // The argument is not used; every URL maps to the same `/007/` folder.
        File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/");
        return cacheDir;
    }
    
    //使用文件流直接下载
    private void downLoadFromNet(final String url, final SuperFileView2 mSuperFileView2) {
        
        // A zero-length leftover file is removed first; the download below runs whether or not a
        // cached copy exists.
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            if (cacheFile.length() <= 0) {
                Log.d(TAG, "删除空文件！！");
                cacheFile.delete();
            }
        }
        
        
        LoadFileModel.loadPdfFile(url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "下载文件-->onResponse");
                InputStream is = null;
                // The body is copied in 2048-byte chunks straight from the response stream into
                // the cache file.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    is = body.byteStream();
                    body.contentLength();
                    
                    File mCacheFileDir = getCacheDir(url);
                    if (!mCacheFileDir.exists()) {
                        mCacheFileDir.mkdirs();
                        Log.d(TAG, "创建缓存目录： " + mCacheFileDir.toString());
                    }
                    
                    File mCacheFile = getCacheFile(url);
                    Log.d(TAG, "创建缓存文件： " + mCacheFile.toString());
                    if (!mCacheFile.exists()) {
                        
                        mCacheFile.createNewFile();
                    }
                    // `FileOutputStream` truncates an existing file, so an older copy at this path
                    // is replaced rather than appended to.
                    fos = new FileOutputStream(mCacheFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    Log.d(TAG, "文件下载成功,准备展示文件。");
                    
                    // Display is posted to the host view so the viewer is touched on its UI
                    // thread, and only after the file has been fully written and flushed.
                    getHostView().post(new Runnable() {
                        @Override
                        public void run() {
                            
                            getHostView().displayFile(mCacheFile, swiperDirection, new InitPDFCallBack() {
                                @Override
                                public void pdfInit(int currentPages) {
                                    initPDFView(currentPages);
                                }
                                
                                @Override
                                public void pdfScrolled(int index, float positionOffset) {
                                    pdfFileScrolled(index, positionOffset);
                                }
                            });
                        }
                    });
                    
                } catch (Exception e) {
                    Log.d(TAG, "文件下载异常 = " + e.toString());
                    // Deletes the possibly partial file so that a later load does not find a
                    // truncated cache entry.
                    File failedFile = getCacheFile(url);
                    if (failedFile.exists()) {
                        failedFile.delete();
                    }
                    
                } finally {
                    // Both streams are closed whether the copy succeeded or not, and errors from
                    // closing are swallowed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                
                
            }
            
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                
                Log.d(TAG, "文件下载失败");
                
                //删除下载失败文件
                File cacheFile = getCacheFile(url);
                if (cacheFile.exists()) {
                    Log.d(TAG, "删除下载失败文件");
                    cacheFile.delete();
                }
                
            }
        });
        
    }
    
    /**
     * Bridge between the viewer and this component: each implementation here turns viewer
     * callbacks into JS events.
     */
    public interface InitPDFCallBack {
        void pdfInit(int currentPages);
        
        void pdfScrolled(int index, float positionOffset);
        
    }
    
    //页面关闭或者销毁时调用
    @Override
    public void onActivityDestroy() {
        // The viewer is stopped before the superclass teardown runs.
        getHostView().onStopDisplay();
        super.onActivityDestroy();
    }
    
    
}
