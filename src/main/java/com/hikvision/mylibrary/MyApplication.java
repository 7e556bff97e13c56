/*
 * Application entry point that stores itself in App.INSTANCE, then calls initSdk, which has an
 * empty body, and logs that startup ran.
 */
package com.hikvision.mylibrary;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.pellalio.vcs.LocaleHelper;

import io.dcloud.application.DCloudApplication;

public class MyApplication extends DCloudApplication {

    private boolean isRunInBackground;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs so other code can read App.INSTANCE; DownloadReceiver, for
        // example, gets the DownloadManager through it.
        App.INSTANCE = this;
        initSdk(this);
        Log.e("返回数据", "MyApplication开始执行了");
    }

    /**
     * Sets the locale to "zh" only below API level 26; on 26 and above it does nothing.
     */
    private void initLanguage() {
        if (Build.VERSION.SDK_INT < 26) {
            LocaleHelper.INSTANCE.setLanguage("zh").updateLocale(getApplicationContext());
        }
    }

    public void initSdk(Application application) {
    }

}
