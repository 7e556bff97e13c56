/*
 * Opens the system image picker from initData, then posts the picked image's Uri on the default
 * EventBus and finishes. start and onActivityResult both set a zero transition, so opening and
 * closing the proxy shows no animation.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.pellalio.vcs.Logger;
import com.ys7.ezm.event.MtAlbumResultEvent;
import com.ys7.ezm.ui.base.YsBaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 相册代理界面：打开系统相册，选中的图片通过 MtAlbumResultEvent 交给会议室分享。
 * It has no layout; the lifecycle listeners skip it by its simple name.
 */
public class AlbumProxyActivity extends YsBaseActivity {

    /**
     * Matched in onActivityResult; a result with any other request code is not posted, but the
     * activity still finishes.
     */
    private static final int REQUEST_ALBUM = 1001;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AlbumProxyActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int provideLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Throws when no app handles ACTION_PICK for images; the catch logs it and finishes,
            // so no empty screen is left behind.
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            Logger.d("AlbumProxyActivity===no album app:" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picked image is handed on; a cancelled pick just closes the proxy.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            EventBus.getDefault().post(new MtAlbumResultEvent(data.getData()));
        }
        // Runs for every result, whether or not an image was posted.
        finish();
        overridePendingTransition(0, 0);
    }
}
