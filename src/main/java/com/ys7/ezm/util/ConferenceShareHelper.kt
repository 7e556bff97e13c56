/*
 * Builds meeting invitation links and text for a conference and sends them to WeChat, QQ, the
 * clipboard or an in-app session share. Each public method branches on conference type 5. For that
 * type it gets a server-issued share code through fetchMeetingUrl (guest, r=0) or fetchInviteUrl
 * (r=6) and acts inside the callback. Other types build the link or text locally and act at once.
 * WeChat and QQ links then pass through shareLink, which turns them into a JSON payload for the
 * SetsController action. The codes live in urlCache on this singleton and are never cleared here,
 * so they last as long as the object.
 */
package com.ys7.ezm.util

import android.app.Activity
import android.text.TextUtils
import android.util.Base64
import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.JsonUtils
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MeetingCopyUtil
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.strategy.SetsController

object ConferenceShareHelper {

    // Share codes returned by the server, keyed by the request query
    private val urlCache = mutableMapOf<String, String>()

    /**
     * For type 5 the link is the share host plus "meet/" plus a server code: the guest code when
     * isShareGuest is true, the invite code otherwise. The share only happens if that fetch
     * succeeds. For other types the path carries from=ezmt, the room id and the current account
     * id, with no server call.
     */
    fun shareWechat(context: Activity, conf: MtConference, isShareGuest: Boolean) {
        if (conf.type == 5) {
            if (isShareGuest) {
                fetchMeetingUrl(conf) { shareUrl ->
                    shareLink(AppSettings.getShareLinkHost() + "meet/" + shareUrl, conf, "WECHAT", context)
                }
            } else {
                fetchInviteUrl(conf) { shareUrl ->
                    shareLink(AppSettings.getShareLinkHost() + "meet/" + shareUrl, conf, "WECHAT", context)
                }
            }
        } else {
            // Link path is the Base64-encoded query with line breaks removed
            val sb = StringBuilder()
                .append(AppSettings.getShareLinkHost())
                .append("meet/")
                .append(
                    Base64.encodeToString(
                        String.format(
                            "from=ezmt&rmid=%s&uid=%s",
                            conf.room_id,
                            EzmHelper.getInstance().accountData.account.id
                        ).toByteArray(),
                        Base64.DEFAULT
                    ).replace("\r|\n".toRegex(), "")
                )
            shareLink(sb.toString(), conf, "WECHAT", context)
        }
    }

    /**
     * Does the same as shareWechat with the "QQ" channel, but first logs the whole conference as
     * JSON.
     */
    fun shareQq(context: Activity, conf: MtConference, isShareGuest: Boolean) {
        Logger.log("onShareQqClick===" + JsonUtils.toJson(conf))
        if (conf.type == 5) {
            if (isShareGuest) {
                fetchMeetingUrl(conf) { shareUrl ->
                    shareLink(AppSettings.getShareLinkHost() + "meet/" + shareUrl, conf, "QQ", context)
                }
            } else {
                fetchInviteUrl(conf) { shareUrl ->
                    shareLink(AppSettings.getShareLinkHost() + "meet/" + shareUrl, conf, "QQ", context)
                }
            }
        } else {
            // Link path is the Base64-encoded query with line breaks removed
            val sb = StringBuilder()
                .append(AppSettings.getShareLinkHost())
                .append("meet/")
                .append(
                    Base64.encodeToString(
                        String.format(
                            "from=ezmt&rmid=%s&uid=%s",
                            conf.room_id,
                            EzmHelper.getInstance().accountData.account.id
                        ).toByteArray(),
                        Base64.DEFAULT
                    ).replace("\r|\n".toRegex(), "")
                )
            shareLink(sb.toString(), conf, "QQ", context)
        }
    }

    /**
     * Wraps a ready link in a share payload for a single channel with the dialog turned off.
     */
    private fun shareLink(url: String, conf: MtConference, channel: String, context: Activity) {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are set
        // below.
        val extraMap: MutableMap<String, Any?> = LinkedHashMap()
        // A null title becomes an empty string, so the payload always has a title key.
        extraMap["title"] = conf.title ?: ""
        // begin_time and duration are taken as seconds and scaled by 1000 to milliseconds. For
        // example, begin_time 3600 and duration 1800 put the end time at 5400 s, giving "date
        // weekday HH:mm-HH:mm".
        val dateStr = DateTimeUtils.formatTime(
            conf.begin_time * 1000L, "yyyy-MM-dd"
        ) + " " + DateTimeUtils.weekdayName(conf.begin_time * 1000L) + " " +
                DateTimeUtils.formatTime(conf.begin_time * 1000L, "HH:mm") + "-" +
                DateTimeUtils.formatTime((conf.begin_time + conf.duration) * 1000L, "HH:mm")
        extraMap["description"] = context.getString(
            R.string.ys_mt_detail_copy_format_time,
            dateStr
        )
        extraMap["showDialog"] = false
        extraMap["share_type"] = "SHARE_URL"
        extraMap["webpageUrl"] = url
        extraMap["share_channels"] = listOf(channel)
        // If getAction() returns null, nothing is shared and the user gets no message.
        SetsController.getAction()?.shareChannel(context, JsonUtils.toJson(extraMap))
    }

    /**
     * Only type 5 waits on the network and shows a toast chosen here. Guests always get the guest
     * toast. Otherwise hosts and union hosts see the audience toast, and everyone else sees the
     * generic success toast.
     */
    fun copyInviteText(conf: MtConference, isShareGuest: Boolean, isSelfHostOrUnionHost: Boolean) {
        if (conf.type == 5) {
            if (isShareGuest) {
                fetchMeetingUrl(conf) { shareUrl ->
                    MeetingCopyUtil.copyToClipboardWithToast(
                        MeetingCopyUtil.buildInviteTextWithLink(conf, shareUrl),
                        R.string.ys_mt_room_share_copy_guest
                    )
                }
            } else {
                fetchInviteUrl(conf) { shareUrl ->
                    val toastRes =
                        if (isSelfHostOrUnionHost) R.string.ys_mt_room_share_copy_audience else R.string.ys_mt_detail_copy_success
                    MeetingCopyUtil.copyToClipboardWithToast(
                        MeetingCopyUtil.buildInviteTextWithLink(conf, shareUrl),
                        toastRes
                    )
                }
            }
        } else {
            // Other types copy the plain invite text straight away, with no share code.
            MeetingCopyUtil.copyToClipboard(MeetingCopyUtil.buildInviteText(conf))
        }
    }

    /**
     * Passes the invite text, with a server link for type 5, to the action's session share, with
     * null as the second argument.
     */
    fun shareInviteToSession(context: Activity, conf: MtConference, isShareGuest: Boolean) {
        if (conf.type == 5) {
            if (isShareGuest) {
                fetchMeetingUrl(conf) { shareUrl ->
                    SetsController.getAction()?.shardToSession(
                        context, null,
                        MeetingCopyUtil.buildInviteTextWithLink(conf, shareUrl)
                    )
                }
            } else {
                fetchInviteUrl(conf) { shareUrl ->
                    SetsController.getAction()?.shardToSession(
                        context, null,
                        MeetingCopyUtil.buildInviteTextWithLink(conf, shareUrl)
                    )
                }
            }
        } else {
            SetsController.getAction()?.shardToSession(
                context, null,
                MeetingCopyUtil.buildInviteText(conf)
            )
        }
    }

    /**
     * The query "&uid=<accountId>&rmid=<room>&r=0" is both the request and the cache key. For
     * example, account 42 in room 7 gives "&uid=42&rmid=7&r=0". On a cache hit the callback runs
     * before this method returns. On a miss it runs later in onNext, or not at all if the request
     * fails.
     */
    private fun fetchMeetingUrl(conf: MtConference, callback: (String) -> Unit) {
        val param = String.format("&uid=%s&rmid=%s&r=0", EzmHelper.getInstance().accountId, conf.room_id)
        if (TextUtils.isEmpty(urlCache[param])) {
            MeetingApi.setWebinarInvitationLink(param, object : YsCallback<BaseResponse<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Network or HTTP errors are shown through the login error toaster. Nothing is
                    // cached and the callback is not called.
                    LoginErrorToaster.showLoginError(e)
                }

                override fun onNext(t: BaseResponse<String>) {
                    if (t.succeed()) {
                        // The response data is stored before the empty check; an empty or null code
                        // counts as no entry, so the next call asks again.
                        urlCache[param] = t.data
                        if (!TextUtils.isEmpty(t.data)) {
                            callback(t.data)
                        } else {
                            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_error)
                        }
                    } else {
                        // A reply that is not a success shows the server's message and leaves the
                        // cache unchanged, so the next call requests again.
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
        } else {
            // The !! cannot throw here, because the isEmpty check above has just shown the entry
            // is present and non-empty.
            callback(urlCache[param]!!)
        }
    }

    /**
     * Identical to fetchMeetingUrl except for r=6. Because the key differs only in that value, the
     * guest code and the invite code for the same user and room are cached separately.
     */
    private fun fetchInviteUrl(conf: MtConference, callback: (String) -> Unit) {
        val param = String.format("&uid=%s&rmid=%s&r=6", EzmHelper.getInstance().accountId, conf.room_id)
        if (TextUtils.isEmpty(urlCache[param])) {
            MeetingApi.setWebinarInvitationLink(param, object : YsCallback<BaseResponse<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                }

                override fun onNext(t: BaseResponse<String>) {
                    if (t.succeed()) {
                        // The value is stored before it is checked, but an empty value still
                        // counts as a miss at the check above.
                        urlCache[param] = t.data
                        if (!TextUtils.isEmpty(t.data)) {
                            callback(t.data)
                        } else {
                            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_error)
                        }
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
        } else {
            callback(urlCache[param]!!)
        }
    }
}
