/*
 * Builds meeting invitation text, copies text to the system clipboard, resolves portrait URLs,
 * filters repeated taps, and checks which host package or Android version the SDK runs in. The
 * four invite builders share one layout: an inviter line, the title and the time range, then the
 * room number and password for rooms without an access whitelist, then a download line and a share
 * link under "meet/". They differ in how the app name inside the resource strings is replaced and
 * in which host prefixes the link. copyMeetingInfo and copyMeetingInfoWithLink put builder output
 * on the clipboard. Two static timestamps hold the last tap, accepted or rejected, for the
 * double-click checks.
 */
package com.pellalio.vcs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.response.bean.MtAudience;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtRoom;
import com.ys7.ezm.util.ToastUtils2;

public class MeetingCopyUtil {

    /**
     * Times in milliseconds of the last room-entry tap and the last secure call-in tap, whether
     * accepted or rejected. Both start at 0, so the first tap always passes. Each check has its
     * own timestamp, so one never blocks the other.
     */
    private static long lastEnterRoomTime = 0;
    private static long lastSecureCallInTime = 0;

    public static String buildInviteText(MtConference conference) {
        // agentName is the SDK's own app name. Inside the host package family it is kept.
        // Otherwise it is replaced by the host app's label from SystemUtils2.getAppName, which is
        // empty when that label cannot be read as a resource.
        String agentName = EzmSDK.getContext().getResources().getString(R.string.ys_mt_app_name);
        String appName = isMoaFamilyApp() ? agentName : SystemUtils2.getAppName(EzmSDK.getContext());
        String username = EzmSDK.getEzmListener().requestUsername();
        // begin_time and end_time are in seconds, hence the multiplication to milliseconds. The
        // text is the full start date and time, a dash, then only the end clock time, so an end on
        // a later day shows no date.
        String timeText = DateTimeUtils.formatTime(conference.begin_time * 1000L, "yyyy-MM-dd HH:mm") +
                "-" + DateTimeUtils.formatTime(conference.end_time * 1000L, "HH:mm");
        String title = conference.title;
        String roomNum = conference.room.no;
        StringBuilder sb = new StringBuilder();
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title_pre, username).replaceAll(agentName, appName)).append("\n");
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title, title)).append("\n");
        sb.append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_time), timeText));
        // Whitelisted rooms leave out the room number and the password. The password line also
        // needs access_pwd set and a non-empty password.
        if (!conference.room.access_whitelist) {
            sb.append("\n\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_id), roomNum));
            MtRoom room = conference.room;
            if (room.access_pwd && !TextUtils.isEmpty(room.password)) {
                sb.append("\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_pwd), conference.room.password));
            }
        }
        // The link carries source, room id and account id as a query string, then Base64-encoded.
        // Base64.DEFAULT wraps long output and ends with a newline, so the replaceAll strips CR
        // and LF to keep the link on one line.
        String linkParams = String.format("from=ezmt&rmid=%s&uid=%s", conference.room.id, EzmHelper.getInstance().getAccountData().account.id);
        sb.append("\n\n").append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_download).replaceAll(agentName, appName));
        sb.append("\n").append(AppSettings.getShareLinkHost()).append("meet/").append(Base64.encodeToString(linkParams.getBytes(), Base64.DEFAULT).replaceAll("\r|\n", ""));
        String info = sb.toString();
        Logger.d(info);
        return info;
    }


    /**
     * Same layout as buildInviteText, but the SDK app name is always replaced with a fixed brand
     * name. The link host comes from AppSettings.getHost instead of the share-link host.
     */
    public static String buildInviteTextCustomBrand(MtConference conference) {
        String appName = EzmSDK.getContext().getResources().getString(R.string.ys_mt_app_name);
        String username = EzmSDK.getEzmListener().requestUsername();
        String timeText = DateTimeUtils.formatTime(conference.begin_time * 1000L, "yyyy-MM-dd HH:mm") +
                "-" + DateTimeUtils.formatTime(conference.end_time * 1000L, "HH:mm");
        String title = conference.title;
        String roomNum = conference.room.no;
        StringBuilder sb = new StringBuilder();
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title_pre, username).replaceAll(appName, "会通")).append("\n");
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title, title)).append("\n");
        sb.append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_time), timeText));
        if (!conference.room.access_whitelist) {
            sb.append("\n\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_id), roomNum));
            MtRoom room = conference.room;
            if (room.access_pwd && !TextUtils.isEmpty(room.password)) {
                sb.append("\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_pwd), conference.room.password));
            }
            // This extra newline appears only in this builder. Together with the following "\n\n"
            // it leaves two blank lines before the download line whenever the room section is
            // shown.
            sb.append("\n");
        }
        String linkParams = String.format("from=ezmt&rmid=%s&uid=%s", conference.room.id, EzmHelper.getInstance().getAccountData().account.id);
        sb.append("\n\n").append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_download).replaceAll(appName, "会通"));
        sb.append("\n");
        String host = AppSettings.getHost();
        // The match is exact string equality, so a configured host that differs even by a trailing
        // slash or port is used as it is.
        String defaultHost = "https://meet-partner.example:9543/";
        // The default host is swapped for the public share host
        String path = host.equals(defaultHost) ? "https://www.meet-brand.example/" : host;
        sb.append(path).append("meet/").append(Base64.encodeToString(linkParams.getBytes(), Base64.DEFAULT).replaceAll("\r|\n", ""));
        String info = sb.toString();
        Logger.d(info);
        return info;
    }

    /**
     * Like buildInviteText, but the caller's link is appended as given after "meet/". No room id
     * or account id is read or encoded here.
     */
    public static String buildInviteTextWithLink(MtConference conference, String link) {
        String agentName = EzmSDK.getContext().getResources().getString(R.string.ys_mt_app_name);
        String appName = isMoaFamilyApp() ? agentName : SystemUtils2.getAppName(EzmSDK.getContext());
        String username = EzmSDK.getEzmListener().requestUsername();
        String timeText = DateTimeUtils.formatTime(conference.begin_time * 1000L, "yyyy-MM-dd HH:mm") +
                "-" + DateTimeUtils.formatTime(conference.end_time * 1000L, "HH:mm");
        String title = conference.title;
        String roomNum = conference.room.no;
        StringBuilder sb = new StringBuilder();
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title_pre, username).replaceAll(agentName, appName)).append("\n");
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title, title)).append("\n");
        sb.append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_time), timeText));
        if (!conference.room.access_whitelist) {
            sb.append("\n\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_id), roomNum));
            MtRoom room = conference.room;
            if (room.access_pwd && !TextUtils.isEmpty(room.password)) {
                sb.append("\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_pwd), conference.room.password));
            }
        }
        sb.append("\n\n").append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_download).replaceAll(agentName, appName));
        sb.append("\n").append(AppSettings.getShareLinkHost()).append("meet/").append(link);
        String info = sb.toString();
        Logger.d(info);
        return info;
    }

    /**
     * Branded variant of buildInviteTextWithLink, using the fixed brand name replacement and the
     * getHost-based prefix. It leaves out the extra newline that buildInviteTextCustomBrand adds
     * after the room section.
     */
    public static String buildInviteTextCustomBrandWithLink(MtConference conference, String link) {
        String appName = EzmSDK.getContext().getResources().getString(R.string.ys_mt_app_name);
        String username = EzmSDK.getEzmListener().requestUsername();
        String timeText = DateTimeUtils.formatTime(conference.begin_time * 1000L, "yyyy-MM-dd HH:mm") +
                "-" + DateTimeUtils.formatTime(conference.end_time * 1000L, "HH:mm");
        String title = conference.title;
        String roomNum = conference.room.no;
        StringBuilder sb = new StringBuilder();
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title_pre, username).replaceAll(appName, "会通")).append("\n");
        sb.append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_title, title)).append("\n");
        sb.append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_time), timeText));
        if (!conference.room.access_whitelist) {
            sb.append("\n\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_id), roomNum));
            MtRoom room = conference.room;
            if (room.access_pwd && !TextUtils.isEmpty(room.password)) {
                sb.append("\n").append(String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_pwd), conference.room.password));
            }
        }
        sb.append("\n\n").append(EzmSDK.getContext().getResources().getString(R.string.ys_mt_detail_copy_format_download).replaceAll(appName, "会通"));
        sb.append("\n");
        String host = AppSettings.getHost();
        String defaultHost = "https://meet-partner.example:9543/";
        // The default host is swapped for the public share host
        String path = host.equals(defaultHost) ? "https://www.meet-brand.example/" : host;
        sb.append(path).append("meet/").append(link);
        String info = sb.toString();
        Logger.d(info);
        return info;
    }

    /**
     * The text is built before the clipboard is checked, and the success toast shows only when the
     * clipboard service exists. copyMeetingInfoWithLink and copyToClipboard follow the same rule.
     */
    public static void copyMeetingInfo(MtConference conference) {
        ClipboardManager clipboard = (ClipboardManager) EzmSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", buildInviteText(conference));
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
            ToastUtils2.showMessageRes(R.string.ys_mt_detail_copy_success);
        }
    }

    public static void copyMeetingInfoWithLink(MtConference conference, String link) {
        ClipboardManager clipboard = (ClipboardManager) EzmSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", buildInviteTextWithLink(conference, link));
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
            ToastUtils2.showMessageRes(R.string.ys_mt_detail_copy_success);
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) EzmSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
            ToastUtils2.showMessageRes(R.string.ys_mt_detail_copy_success);
        }
    }

    public static void copyToClipboardWithToast(String text, int resId) {
        ClipboardManager clipboard = (ClipboardManager) EzmSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
        // Unlike the other copy methods, this shows the caller's toast even when no clipboard
        // service was found.
        ToastUtils2.showMessageRes(resId);
    }

    /**
     * Prefers the image host joined with the relative portrait path when both are non-empty, else
     * the full portrait URL. The result is always passed through fixMoaUrl.
     */
    public static String getAccountPortraitUrl(Models.Account account) {
        String url;
        if (!TextUtils.isEmpty(account.getRelativePortrait()) && !TextUtils.isEmpty(EzmHelper.getInstance().getImageHost())) {
            url = EzmHelper.getInstance().getImageHost() + "/" + account.getRelativePortrait();
        } else {
            url = account.getPortrait();
        }
        return MeetingCopyUtil.fixMoaUrl(url);
    }

    /**
     * Makes the same choice as getAccountPortraitUrl, but for an audience. A null audience yields
     * an empty string, and the result is not passed through fixMoaUrl.
     */
    public static String getAudiencePortraitUrl(MtAudience audience) {
        String portrait;
        if (audience == null) {
            portrait = "";
        } else {
            if (!TextUtils.isEmpty(audience.relative_portrait) && !TextUtils.isEmpty(EzmHelper.getInstance().getImageHost())) {
                portrait = EzmHelper.getInstance().getImageHost() + "/" + audience.relative_portrait;
            } else {
                portrait = audience.portrait;
            }
        }
        return portrait;
    }

    public static String fixMoaUrl(String portrait) {
        String moaUrl = "https://portal.example:443";
        // Only URLs starting with the fixed portal prefix change. In them the first "443", which
        // is the prefix's port because the host part holds none, becomes "92". Null and all other
        // URLs come back unchanged.
        if (portrait != null && portrait.startsWith(moaUrl)) {
            String newPort = "92";
            return portrait.replaceFirst("443", newPort);
        } else {
            return portrait;
        }
    }


    /**
     * Accepts a tap only if at least 1000 ms have passed since the last tap. A rejected tap also
     * resets the timestamp, so steady tapping keeps being rejected. For example, taps at 0, 600
     * and 1500 ms give next, onError and onError, because 1500 is only 900 ms after 600.
     */
    public static void checkEnterRoomDoubleClick(DoubleClickCallback callback) {
        long interval = 1000L;
        if (System.currentTimeMillis() - lastEnterRoomTime < interval) {
            lastEnterRoomTime = System.currentTimeMillis();
            Logger.d("[EnterRoomUtil]===doubleCheck return");
            callback.onError();
            return;
        }
        lastEnterRoomTime = System.currentTimeMillis();
        callback.next();
    }


    /**
     * Same rule and timing as checkEnterRoomDoubleClick, but with its own timestamp, so a recent
     * room entry does not block a secure call-in.
     */
    public static void checkSecureCallInDoubleClick(DoubleClickCallback callback) {
        long interval = 1000L;
        if (System.currentTimeMillis() - lastSecureCallInTime < interval) {
            lastSecureCallInTime = System.currentTimeMillis();
            Logger.d("[secureCallIn]===doubleCheck return");
            callback.onError();
            return;
        }
        lastSecureCallInTime = System.currentTimeMillis();
        callback.next();
    }


    /**
     * Matches by substring of the package name, so a package that only contains either fragment,
     * for example with a suffix, still counts as the family.
     */
    public static boolean isMoaFamilyApp() {
        String packageName = EzmSDK.getContext().getPackageName();
        String moaPkg = "com.hikvision.moa";
        return packageName.contains(moaPkg) || isMoaIntlPackage();
    }


    public static boolean isMoaPackage() {
        String packageName = EzmSDK.getContext().getPackageName();
        return packageName.contains("com.hikvision.moa");
    }


    public static boolean isMoaIntlPackage() {
        String packageName = EzmSDK.getContext().getPackageName();
        return packageName.contains("com.hikvision.hikmoa_intl");
    }


    /**
     * The MOA family builds start screen sharing at once, without the image/screen/whiteboard
     * chooser.
     */
    public static boolean isDirectShareMode() {
        return isMoaFamilyApp();
    }

    /**
     * Another substring test on the package name, independent of the family checks.
     */
    public static boolean isMtAppPackage() {
        String packageName = EzmSDK.getContext().getPackageName();
        return packageName.contains("com.ezviz.mt");
    }

    /**
     * Before Android O there are no notification channels to carry the call sound, so the app
     * plays the ringtone itself.
     */
    public static boolean shouldPlayLocalRingtone() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O;
    }

    /**
     * Passed to the double-click checks: next runs when a tap is accepted, and onError runs on
     * rejection. onError defaults to doing nothing, so callers need only implement next.
     */
    public interface DoubleClickCallback {
        void next();

        default void onError() {
        }
    }
}
