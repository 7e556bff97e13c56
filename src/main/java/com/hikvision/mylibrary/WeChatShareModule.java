/*
 * Shares a local file through the Android share chooser and reports the outcome to JS as `{code,
 * success, msg}`. `shareFile` validates the input, using code -1 for missing options or path and
 * -2 for a path that is not an existing file. `shareWithSystem` then builds a content URI with the
 * `<package>.dc.fileprovider` authority, copying the file into the app cache when the provider
 * does not cover its path. It guesses a MIME type, grants read access and opens the chooser. Code
 * 0 means the chooser opened, and -7 means an exception was thrown.
 */
package com.hikvision.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WeChatShareModule extends WXModule {

    private static final String TAG = "WeChatShareModule";

    @JSMethod(uiThread = true)
    public void shareFile(JSONObject options, JSCallback callback) {
        if (options == null) {
            invokeFail(callback, -1, "参数不能为空");
            return;
        }

        String filePath = options.getString("path");
        if (TextUtils.isEmpty(filePath)) {
            invokeFail(callback, -1, "path 不能为空");
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            invokeFail(callback, -2, "文件不存在: " + filePath);
            return;
        }

        // Optional; it becomes `EXTRA_TITLE` only when non-empty.
        String fileName = options.getString("fileName");

        Activity activity = (Activity) mWXSDKInstance.getContext();
        shareWithSystem(activity, file, fileName, callback);
    }

    private void shareWithSystem(Activity activity, File file, String title, JSCallback callback) {
        try {
            String authority = activity.getPackageName() + ".dc.fileprovider";

            // 优先使用原路径生成 URI；若 FileProvider 不覆盖该路径则 fallback 到缓存目录
            Uri fileUri;
            try {
                // `getUriForFile` throws `IllegalArgumentException` for paths outside the
                // provider's configured roots. Such a file is copied into the cache and the call
                // is retried; a second failure falls through to the outer catch and returns -7.
                fileUri = FileProvider.getUriForFile(activity, authority, file);
            } catch (IllegalArgumentException ignored) {
                File sharedFile = copyToShareCache(activity, file);
                fileUri = FileProvider.getUriForFile(activity, authority, sharedFile);
            }

            // MIME is guessed from the original name; the cache copy keeps that name, so the
            // result is the same either way.
            String mime = guessMimeType(file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mime);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            if (!TextUtils.isEmpty(title)) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Besides the intent flag, read access is granted explicitly to every activity that
            // resolves this send intent.
            grantReadPermission(activity, shareIntent, fileUri);

            Intent chooser = Intent.createChooser(shareIntent, "分享到");
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(chooser);

            JSONObject result = new JSONObject();
            // Success means only that the chooser was opened, not that a target app completed the
            // share.
            result.put("code", 0);
            result.put("success", true);
            result.put("msg", "系统分享面板已打开");
            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "shareWithSystem error", e);
            invokeFail(callback, -7, "分享异常: " + e.getMessage());
        }
    }

    private void grantReadPermission(Activity activity, Intent intent, Uri fileUri) {
        try {
            // Failures here are only logged, and sharing goes ahead with the flag-based grant.
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                activity.grantUriPermission(resolveInfo.activityInfo.packageName,
                        fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            Log.w(TAG, "grantReadPermission failed: " + e.getMessage());
        }
    }

    private static File copyToShareCache(Activity activity, File src) throws IOException {
        File cacheRoot = new File(activity.getCacheDir(), "shared_files");
        if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
            throw new IOException("创建分享缓存目录失败");
        }
        // The copy keeps the source file's name, so sharing another file with the same name
        // overwrites the earlier copy.
        File dest = new File(cacheRoot, src.getName());

        java.io.FileInputStream fis = null;
        java.io.FileOutputStream fos = null;
        try {
            fis = new java.io.FileInputStream(src);
            fos = new java.io.FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception ignored) {
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
        }
        return dest;
    }

    private static String guessMimeType(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                ext == null ? "" : ext.toLowerCase());
        return TextUtils.isEmpty(mime) ? "*/*" : mime;
    }

    private static void invokeFail(JSCallback callback, int code, String msg) {
        // With a null callback, the failure is dropped silently.
        if (callback == null) return;
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("success", false);
        result.put("msg", msg);
        callback.invoke(result);
    }
}
