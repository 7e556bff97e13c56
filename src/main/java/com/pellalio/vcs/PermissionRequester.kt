/*
 * Decides whether an EzmPermissionItem is already usable and, if not, shows a rationale dialog and
 * requests the Android permission through PermissionX, reporting the outcome through
 * PermissionCallback. When EzmSDK has a permission listener, each request method hands the whole
 * job to it and wraps the caller's callback in one of the three adapter classes. Otherwise a
 * method may swap the item for its "En" variant under an English locale, builds the dialog text
 * from the item's description, and records in MmkvStore, under the original item name, that the
 * user agreed; hasPermission reads that same key. The three request methods differ in when the
 * rationale appears and how denial and the settings redirect are handled.
 */
package com.pellalio.vcs

import android.app.Activity
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmPermissionCallback
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.util.EzmPermissionItem
import java.util.Locale

/**
 * 权限请求辅助类
 * 提供权限检查和请求功能，支持多种权限请求方式
 */
class PermissionRequester {
    /**
     * 权限回调接口
     */
    interface PermissionCallback {
        /**
         * 权限授权成功
         */
        fun onGranted()
        
        /**
         * 权限授权取消
         */
        fun onCancel()
    }

    companion object {
        /**
         * 检查权限是否已授权
         * 
         * @param permissionItem 权限项
         * @return 是否已授权
         */
        fun hasPermission(permissionItem: EzmPermissionItem): Boolean {
            // The stored agreement flag alone is enough to return true, so the system permission
            // state is not checked here; the listener is consulted only when the flag is false,
            // and a missing listener yields false.
            return MmkvStore.getBoolean(permissionItem.name, false) || 
                   EzmSDK.getEzmPermissionListener()?.hasPermission(permissionItem) == true
        }

        /**
         * 请求权限
         * 
         * @param activity Activity实例
         * @param permissionItem 权限项
         * @param callback 权限回调
         */
        fun requestPermission(activity: Activity, permissionItem: EzmPermissionItem, callback: PermissionCallback?) {
            // An installed listener takes over completely, so none of the locale, dialog or
            // PermissionX steps below run.
            if (EzmSDK.getEzmPermissionListener() != null) {
                EzmSDK.getEzmPermissionListener().request(activity, permissionItem, RequestPermissionCallbackA(callback))
                return
            }

            // The wrapper supplies the dialog title, description and Android permission name,
            // while the MmkvStore key stays the original item name, so an item and its "En"
            // variant share one flag. Example: CameraSingleCall becomes CameraSingleCallEn under
            // English if that constant exists; otherwise valueOf throws IllegalArgumentException,
            // which is swallowed and leaves the original item.
            var permissionWrapper = permissionItem
            try {
                val appLocale = LocaleHelper.getLocale()
                // Locale.equals compares language, country and variant, so only a bare "en" locale
                // matches; en_US keeps the original item.
                if (appLocale == Locale.ENGLISH) {
                    permissionWrapper = EzmPermissionItem.valueOf(permissionItem.name + "En")
                }
            } catch (e: Exception) {
            }

            var isGranted = PermissionX.isGranted(activity, permissionWrapper.androidName)
            // From API 33 storage reads use granular media permissions, so this permission is
            // treated as granted there.
            if (permissionWrapper.androidName == "android.permission.READ_EXTERNAL_STORAGE" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isGranted = true
            }

            // BLUETOOTH_CONNECT is a runtime permission only from API 31, so on API 30 and below
            // success is reported at once, without a dialog and without writing the flag.
            if (permissionWrapper.androidName == "android.permission.BLUETOOTH_CONNECT" && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                callback?.onGranted()
                return
            }

            // The dialog is skipped only when both the user agreed earlier and the system still
            // grants it; if the permission was revoked in settings, the flag remains but isGranted
            // is false, so the dialog shows again.
            if (MmkvStore.getBoolean(permissionItem.name, false) && isGranted) {
                callback?.onGranted()
                return
            }

            // Appends a locale-specific sentence pointing the user to settings, matched to the
            // same locale test used to pick the wrapper.
            val descriptionText = if (LocaleHelper.getLocale() == Locale.ENGLISH) {
                permissionWrapper.description + "You can go to system settings to change the authorization."
            } else {
                permissionWrapper.description + "。您可以在「我的-设置-系统权限」管理中随时关闭权限"
            }

            CommonDialog.CommonDialogBuilder(activity)
                .setTitle(permissionWrapper.dialogTitle)
                .setMessage(descriptionText)
                .setNegativeButton(R.string.ezm_disagree) { dialog, which ->
                    callback?.onCancel()
                }
                .setPositiveButton(R.string.ezm_agree) { dialog, which ->
                    MmkvStore.putBoolean(permissionItem.name, true)
                    
                    // The flag is written on tapping agree, before the system result arrives, so
                    // hasPermission reports true afterwards even if the request is then denied.
                    // The cast throws ClassCastException for an Activity that is not a
                    // FragmentActivity.
                    PermissionX.init(activity as FragmentActivity)
                        .permissions(permissionWrapper.androidName)
                        .onForwardToSettings { scope, deniedList ->
                            SettingsNavigator.openAppSettings(activity)
                        }
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                callback?.onGranted()
                            } else {
                                callback?.onCancel()
                            }
                        }
                }
                .create()
                .show()
        }

        /**
         * 请求权限 - B
         * 带解释的权限请求
         * 
         * @param activity Activity实例
         * @param permissionItem 权限项
         * @param callback 权限回调
         */
        fun requestPermissionWithExplain(activity: Activity, permissionItem: EzmPermissionItem, callback: PermissionCallback?) {
            // Same delegation as requestPermission, through the B adapter.
            if (EzmSDK.getEzmPermissionListener() != null) {
                EzmSDK.getEzmPermissionListener().request(activity, permissionItem, RequestPermissionCallbackB(callback))
                return
            }

            var permissionWrapper = permissionItem
            try {
                if (LocaleHelper.getLocale() == Locale.ENGLISH) {
                    permissionWrapper = EzmPermissionItem.valueOf(permissionItem.name + "En")
                }
            } catch (e: Exception) {
            }

            // The rationale dialog path runs only while the user has never agreed; once the flag
            // is set, every later call goes straight to the PermissionX request at the bottom of
            // this method.
            if (!MmkvStore.getBoolean(permissionItem.name, false)) {
                val descriptionText = if (LocaleHelper.getLocale() == Locale.ENGLISH) {
                    permissionWrapper.description + "You can go to system settings to change the authorization."
                } else {
                    permissionWrapper.description + "。您可以在「我的-设置-系统权限」管理中随时关闭权限"
                }

                // With overlay permission the app's CommonDialog is shown first; without it, that
                // dialog is skipped and the explanation comes only from FloatSharePermissionDialog
                // through PermissionX.
                if (OverlayPermissionHelper.getInstance().canDrawOverlays(activity)) {
                    CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(permissionWrapper.dialogTitle)
                        .setMessage(descriptionText)
                        .setNegativeButton(R.string.ezm_disagree) { dialog, which ->
                            callback?.onCancel()
                        }
                        .setPositiveButton(R.string.ezm_agree) { dialog, which ->
                            MmkvStore.putBoolean(permissionItem.name, true)
                            
                            // Without explainReasonBeforeRequest, PermissionX invokes this
                            // explanation only after the user has denied the request.
                            PermissionX.init(activity as FragmentActivity)
                                .permissions(permissionWrapper.androidName)
                                .onExplainRequestReason { scope, deniedList ->
                                    scope.showRequestReasonDialog(FloatSharePermissionDialog(activity))
                                }
                                .request { allGranted, grantedList, deniedList ->
                                    if (allGranted) {
                                        MmkvStore.putBoolean(permissionItem.name, true)
                                        callback?.onGranted()
                                    } else {
                                        callback?.onCancel()
                                    }
                                }
                        }
                        .create()
                        .show()
                } else {
                    // explainReasonBeforeRequest makes PermissionX show the
                    // FloatSharePermissionDialog rationale before the system prompt as well as
                    // after a denial.
                    PermissionX.init(activity as FragmentActivity)
                        .permissions(permissionWrapper.androidName)
                        .explainReasonBeforeRequest()
                        .onExplainRequestReason { scope, deniedList, beforeRequest ->
                            scope.showRequestReasonDialog(FloatSharePermissionDialog(activity))
                        }
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                // Here the flag is written only on full grant, so a denial keeps
                                // this first-time branch active for the next call.
                                MmkvStore.putBoolean(permissionItem.name, true)
                                callback?.onGranted()
                            } else {
                                callback?.onCancel()
                            }
                        }
                }
            } else {
                // No system-granted check precedes this request, so PermissionX is invoked on
                // every call after the first agreement, even when the permission is already held.
                PermissionX.init(activity as FragmentActivity)
                    .permissions(permissionWrapper.androidName)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason { scope, deniedList, beforeRequest ->
                        scope.showRequestReasonDialog(FloatSharePermissionDialog(activity))
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            MmkvStore.putBoolean(permissionItem.name, true)
                            callback?.onGranted()
                        } else {
                            callback?.onCancel()
                        }
                    }
            }
        }

        /**
         * 请求权限 - C
         * 使用确认对话框的权限请求
         * 
         * @param activity Activity实例
         * @param permissionItem 权限项
         * @param callback 权限回调
         */
        fun requestPermissionWithDialogOk(activity: Activity, permissionItem: EzmPermissionItem, callback: PermissionCallback?) {
            // Same delegation as requestPermission, through the C adapter.
            if (EzmSDK.getEzmPermissionListener() != null) {
                EzmSDK.getEzmPermissionListener().request(activity, permissionItem, RequestPermissionCallbackC(callback))
                return
            }

            var permissionWrapper = permissionItem
            try {
                if (LocaleHelper.getLocale() == Locale.ENGLISH) {
                    permissionWrapper = EzmPermissionItem.valueOf(permissionItem.name + "En")
                }
            } catch (e: Exception) {
            }

            // Same granted check and storage exception as requestPermission, but without the
            // BLUETOOTH_CONNECT shortcut.
            var isGranted = PermissionX.isGranted(activity, permissionWrapper.androidName)
            if (permissionWrapper.androidName == "android.permission.READ_EXTERNAL_STORAGE" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isGranted = true
            }

            if (MmkvStore.getBoolean(permissionItem.name, false) && isGranted) {
                callback?.onGranted()
                return
            }

            val descriptionText = if (LocaleHelper.getLocale() == Locale.ENGLISH) {
                permissionWrapper.description + "You can go to system settings to change the authorization."
            } else {
                permissionWrapper.description + "。您可以在「我的-设置-系统权限」管理中随时关闭权限"
            }

            // Unlike requestPermission, this dialog is built as non-cancelable and its positive
            // button uses the ezm_ok label.
            CommonDialog.CommonDialogBuilder(activity)
                .setTitle(permissionWrapper.dialogTitle)
                .setMessage(descriptionText)
                .setCancelable(false)
                .setNegativeButton(R.string.ezm_disagree) { dialog, which ->
                    callback?.onCancel()
                }
                .setPositiveButton(R.string.ezm_ok) { dialog, which ->
                    MmkvStore.putBoolean(permissionItem.name, true)
                    
                    PermissionX.init(activity as FragmentActivity)
                        .permissions(permissionWrapper.androidName)
                        .onForwardToSettings { scope, deniedList ->
                            callback?.onCancel()
                            // onCancel is reported before settings open, so the caller is told of
                            // failure even though the user may still grant the permission in
                            // settings.
                            SettingsNavigator.openAppSettings(activity)
                        }
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                callback?.onGranted()
                            } else {
                                callback?.onCancel()
                            }
                        }
                }
                .create()
                .show()
        }
    }

    /**
     * 权限请求回调包装类 A
     */
    class RequestPermissionCallbackA(private val callback: PermissionCallback?) : EzmPermissionCallback {
        /**
         * Forwards the listener's grant to the caller; a null callback makes both methods no-ops.
         */
        override fun onGranted() {
            callback?.onGranted()
        }

        override fun onCancel() {
            callback?.onCancel()
        }
    }

    /**
     * 权限请求回调包装类 B
     */
    class RequestPermissionCallbackB(private val callback: PermissionCallback?) : EzmPermissionCallback {
        /**
         * Same forwarding as the A adapter, used by requestPermissionWithExplain.
         */
        override fun onGranted() {
            callback?.onGranted()
        }

        override fun onCancel() {
            callback?.onCancel()
        }
    }

    /**
     * 权限请求回调包装类 C
     */
    class RequestPermissionCallbackC(private val callback: PermissionCallback?) : EzmPermissionCallback {
        /**
         * Same forwarding as the A adapter, used by requestPermissionWithDialogOk.
         */
        override fun onGranted() {
            callback?.onGranted()
        }

        override fun onCancel() {
            callback?.onCancel()
        }
    }
}
