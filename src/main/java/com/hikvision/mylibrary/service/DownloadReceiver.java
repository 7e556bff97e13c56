/*
 * Receives DownloadManager broadcasts. When a download completes, it queries that download's
 * status and local file, and on success shows a toast and starts the package installer for the
 * file. When the download notification is clicked, it removes the clicked downloads. The
 * DownloadManager is taken from App.INSTANCE, so the application must have set it before a
 * broadcast arrives.
 */
package com.hikvision.mylibrary.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import android.util.Log;

import com.hikvision.mylibrary.App;
import com.hikvision.mylibrary.ui.utillib.AppUtil;
import com.hikvision.mylibrary.ui.utillib.ToastUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) App.INSTANCE.getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra gives -1; if the query finds no matching row, the method closes the
            // cursor and returns early.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            Log.i("返回数据", "id: " + id);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = downloadManager.query(query);

            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            String uriString;
            // API 24 and up read the local URI, older versions the plain file name; installApk
            // accepts both forms.
            if (Build.VERSION.SDK_INT >= 24) {
                uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            } else {
                uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
            cursor.close();
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                ToastUtils.show("下载完成,点击通知栏安装！");
                Log.i("返回数据", "下载成功, 打开文件, 文件路径: " + uriString);
                installApk(context,uriString);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Log.i("返回数据", "ACTION_NOTIFICATION_CLICKED");
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // DownloadManager.remove cancels those downloads and deletes their files.
            downloadManager.remove(ids);
        }
    }

    private void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri downloadedUri = Uri.parse(path);
        File file = new File("file".equals(downloadedUri.getScheme()) ? downloadedUri.getPath() : path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a FileProvider content URI is required because file URIs cannot
            // be handed to other apps. The authority must match a provider declared for the app.
            Uri apkUri = FileProvider.getUriForFile(context, "com.hikvision.hke.fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 从广播接收器启动界面需要新任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i("返回数据", "要安装的apk路径为==" + apkUri.getPath());
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces any flags already set, while the newer branch adds both the read
            // grant and the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
