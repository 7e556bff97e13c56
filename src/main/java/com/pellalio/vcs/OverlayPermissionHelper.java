package com.pellalio.vcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pellalio.vcs.util.ActivityLauncher;

public class OverlayPermissionHelper {

    private static volatile OverlayPermissionHelper instance;

    private OverlayPermissionHelper() {

    }

    /**
     * Lazily creates the single instance, re-checking under the class lock so concurrent callers
     * build it only once.
     */
    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Settings.canDrawOverlays only exists from API 23.
     */
    public boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Request overlay permission by opening system settings page.
     *
     * @param activity the activity to request permission from
     * @param callback callback with permission result
     */
    public void requestOverlayPermission(final Activity activity, final OverlayResultCallback callback) {
        // The package: URI opens this app's own entry on the overlay settings page.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        ActivityLauncher.init(activity).startActivityForResult(intent, new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // granted is taken from canDrawOverlays, since the settings page does not
                // return a meaningful result code.
                callback.onResult(canDrawOverlays(activity));
            }
        });
    }

    public interface OverlayResultCallback {
        void onResult(boolean granted);
    }
}
