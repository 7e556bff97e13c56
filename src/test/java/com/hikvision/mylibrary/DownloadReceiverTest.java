/*
 * Checks that DownloadReceiver, given a download-complete broadcast for a finished download, shows
 * a toast and starts an install activity for the downloaded package. The download is queued
 * through Robolectric's DownloadManager into the app's external files directory. It is then marked
 * successful on the shadow request, so the receiver finds it by the id carried in the broadcast.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.hikvision.mylibrary.service.DownloadReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DownloadReceiverTest {

    @Test
    public void completedDownloadOpensTheInstallerThroughTheFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloadManager = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://example.com/jingshiyun.apk"))
                .setDestinationUri(Uri.fromFile(new File(app.getExternalFilesDir(null), "jingshiyun.apk")));
        long id = downloadManager.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        assertEquals("下载完成,点击通知栏安装！", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.hikvision.hke.fileprovider", install.getData().getAuthority());
        // The content URI exposes the external files directory under the external_files prefix, so
        // the installer gets a provider path and not a raw file path.
        assertEquals("/external_files/jingshiyun.apk", install.getData().getPath());
        // The read grant is needed because the installer has to open a content URI that belongs to
        // this app.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
