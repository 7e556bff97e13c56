/*
 * Shows toast messages in three styles, each inflated from a custom layout; every public show
 * method funnels into showToast with a style. Three static fields, the current toast and the text
 * and time of the last shown message, are shared by all calls. They let a new toast cancel the
 * previous one and let a repeat of the same text within one second be dropped. The class also
 * holds setupVerifyBanner, which decides whether to reveal an account verification banner from a
 * per-account flag in MmkvStore.
 */
package com.ys7.ezm.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MeetingCopyUtil;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.ToastWrapper;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.strategy.SetsController;

import java.util.Objects;

/**
 * Toast，支持3种风格（normal/success/warn）
 */
public class ToastUtils2 {

    /**
     * Holds only the most recent toast, so it can be cancelled when the next one is shown.
     */
    private static ToastWrapper toast;
    /**
     * These two fields are written only when a toast is actually shown, and are read by the
     * duplicate check in showToast.
     */
    private static long lastShownTime;
    private static String lastMessage;

    private enum ToastStyle {
        SUCCESS, WARN, NORMAL
    }

    public static void showMessage(String message) {
        showNormal(message);
    }

    public static void showMessageRes(int id) {
        showNormal(EzmSDK.getContext().getString(id));
    }

    public static void showNormalRes(int id) {
        showNormal(EzmSDK.getContext().getString(id));
    }

    public static void show(String message) {
        showNormal(message);
    }

    public static void show(int id) {
        showNormalRes(id);
    }

    public static void showError(int id) {
        showWarning(EzmSDK.getContext().getString(id));
    }

    public static void showSuccess(String message) {
        showToast(message, ToastStyle.SUCCESS);
    }

    public static void showWarning(String message) {
        showToast(message, ToastStyle.WARN);
    }

    public static void showNormal(String message) {
        showToast(message, ToastStyle.NORMAL);
    }

    private static void showToast(String content, ToastStyle style) {
        // With no SDK context, or with null or empty text, the call returns silently and leaves
        // the shared state unchanged.
        if (EzmSDK.getContext() == null || TextUtils.isEmpty(content)) return;

        // Identical text within 1000 ms is dropped, whatever the style. A dropped call does not
        // refresh the timestamp, so with repeats every 800 ms, t=0 shows, t=800 is dropped and
        // t=1600 shows again because 1600 − 0 ≥ 1000. Different text always shows immediately.
        if (TextUtils.equals(content, lastMessage) && System.currentTimeMillis() - lastShownTime < 1000) {
            return;
        }

        // Cancelling first means at most one toast from this class is on screen.
        if (toast != null) toast.cancel();

        Logger.d("toastCompat:" + content);

        lastMessage = content;
        lastShownTime = System.currentTimeMillis();

        toast = new ToastWrapper(EzmSDK.getContext(), new Toast(EzmSDK.getContext()));
        View toastCompat = View.inflate(EzmSDK.getContext(), R.layout.ezm_layout_toast, null);
        AppCompatImageView ivStatus = toastCompat.findViewById(R.id.ivStatus);
        // The style only selects the status icon; NORMAL hides the icon entirely.
        switch (style) {
            case SUCCESS:
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.ys_mt_svg_toast_success);
                break;
            case WARN:
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.ys_mt_svg_toast_warn);
                break;
            case NORMAL:
                ivStatus.setVisibility(View.GONE);
                break;
        }
        TextView tvContent = toastCompat.findViewById(R.id.tvContent);
        tvContent.setText(content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastCompat);
        toast.show();
    }

    /**
     * The banner is revealed only when both of these hold: MeetingCopyUtil.isMtAppPackage() is
     * true and the account's cert_status is 0. Otherwise the method leaves the banner's visibility
     * as it is.
     */
    public static void setupVerifyBanner(final FrameLayout flVerify, Button btnVerifyVerifyNow, ImageView ivVerifyClose, Activity context) {
        if (MeetingCopyUtil.isMtAppPackage() && EzmHelper.getInstance().getAccountData().account.cert_status == 0) {
            final String key = "KEY_Verify_" + EzmHelper.getInstance().getAccountData().account.id;
            // The flag is keyed per account id. A missing key reads as true, so the banner is
            // shown only when false has been stored for this account.
            boolean clicked = MmkvStore.getBoolean(key, true);
            if (!clicked) {
                flVerify.setVisibility(View.VISIBLE);
                // The verify-now button does not write the flag. requireNonNull throws at click
                // time if SetsController has no action.
                btnVerifyVerifyNow.setOnClickListener(v -> Objects.requireNonNull(SetsController.INSTANCE.getAction()).openVerify(context));
                ivVerifyClose.setOnClickListener(v -> {
                    // Closing stores true under the account's key, so later calls leave the banner
                    // hidden.
                    MmkvStore.putBoolean(key, true);
                    flVerify.setVisibility(View.GONE);
                });
            }
        }
    }
}
