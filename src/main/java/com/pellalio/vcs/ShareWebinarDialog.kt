/*
 * Shows a bottom sheet for copying or sharing a webinar invitation that carries either a guest
 * link or an audience link. It works in one of two modes. With a presenter, the title, room number
 * and start time come from the presenter's entry data, and the external-member labels and controls
 * follow RoomLiveData through two observers. Otherwise, with a conference, the same views are
 * filled once from that object, and links are requested through MeetingApi and cached in guestLink
 * and audienceLink. initData prefetches the audience link and wires the radio group that flips
 * isGuest; every copy or share button then fetches the link matching isGuest and builds the invite
 * text from it.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.strategy.ApplicationAction
import com.ys7.ezm.strategy.SetsController
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.util.ToastUtils2

/**
 * Exactly one of presenter and conference is expected to be non-null; presenter takes precedence
 * when both are set. In presenter mode ctx is cast to YsBaseActivity, so any other Context throws
 * there. When both are null, initViews fills nothing, roomId stays null and every link fetch
 * returns without doing anything.
 */
class ShareWebinarDialog(private val ctx: Context, val presenter: ConferencePresenter?, val conference: MtConference?) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    /**
     * Set in initData from the presenter's room or the conference's room. Both fetch methods
     * return immediately while it is null or empty.
     */
    private var roomId: String? = null

    /**
     * The two permission labels are looked up in initData; until then the safe calls that set
     * their text do nothing.
     */
    private var corpExternalView: TextView? = null
    private var externalView: TextView? = null
    /**
     * Chooses which link every button fetches. It starts false, so the audience link is used until
     * rbGuestInvite is checked.
     */
    private var isGuest = false
    /**
     * Link caches. In conference mode a non-empty value is reused without another request; in
     * presenter mode each fetch overwrites it.
     */
    var guestLink: String? = null
    var audienceLink: String? = null
    /**
     * Notified only by the conference-mode permission dialogs, with the chosen limit and whether
     * it was the corporate-external setting.
     */
    var listener: OnSetsChangedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_share_webinar
    }

    override fun initViews() {
        if (presenter != null) {
            // Both observers are bound to the activity's lifecycle and are removed again in
            // onDismissed.
            RoomLiveData.room
                .observe((ctx as YsBaseActivity), roomObserver)
            RoomLiveData.connected
                .observe((ctx as YsBaseActivity), corpExternalObserver)

            findViewById<TextView>(R.id.tvTitle).text = presenter.enterRoomData.title
            // The room number is formatted into a localised title string.
            findViewById<TextView>(R.id.tvRoomNo).text = (ctx as YsBaseActivity).resources.getString(
                    R.string.ys_mt_room_share_title_format,
                    presenter.roomNo
            )
            // begin_time is multiplied by 1000 before formatting, so a stored 1,000 reaches the
            // formatter as 1,000,000.
            findViewById<TextView>(R.id.tvBeginTime).text =  DateTimeUtils.formatTime(
                    presenter.enterRoomData.conf.begin_time * 1000,
                    "yyyy-MM-dd HH:mm"
            )
            // The fetch may finish asynchronously, but dismiss() runs right after the fetch
            // starts. The copy and its toast can therefore land after the sheet has closed. When
            // roomId is empty, nothing is copied, but the sheet still closes.
            findViewById<Button>(R.id.btnCopyLink).setOnClickListener {
                if (isGuest) {
                    fetchGuestLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(
                                            presenter.enterRoomData.conf,
                                            link
                                    ),
                                    R.string.ys_mt_room_share_copy_guest
                            )
                        }
                    })
                } else {
                    fetchAudienceLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(
                                            presenter.enterRoomData.conf,
                                            link
                                    ),
                                    R.string.ys_mt_room_share_copy_audience
                            )
                        }
                    })
                }
                dismiss()
            }
            // Unlike the copy buttons, sharing leaves the sheet open. shareInvite receives this
            // dialog, so the share action can work with it.
            findViewById<Button>(R.id.btnSharedLink).setOnClickListener {
                var inviteText = ""
                if (isGuest) {
                    fetchGuestLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            inviteText = MeetingCopyUtil.buildInviteTextWithLink(
                                    presenter.enterRoomData.conf,
                                    link
                            )
                            shareInvite(inviteText)
                        }
                    })
                } else {
                    fetchAudienceLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            inviteText = MeetingCopyUtil.buildInviteTextWithLink(
                                    presenter.enterRoomData.conf,
                                    link
                            )
                            shareInvite(inviteText)
                        }
                    })
                }
            }
            // Behaves the same as btnCopyLink. This row is hidden whenever the external limit is
            // 0.
            findViewById<LinearLayout>(R.id.btnSharedOutLink).setOnClickListener {
                if (isGuest) {
                    fetchGuestLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(
                                            presenter.enterRoomData.conf,
                                            link
                                    ),
                                    R.string.ys_mt_room_share_copy_guest
                            )
                        }
                    })
                } else {
                    fetchAudienceLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(
                                            presenter.enterRoomData.conf,
                                            link
                                    ),
                                    R.string.ys_mt_room_share_copy_audience
                            )
                        }
                    })
                }
                dismiss()
            }
        } else if (conference != null) {
            // Limits are numeric here: 0 shows disallow-all, 1 shows allow-all and 2 shows
            // invited-only. Any other value leaves the label as it was.
            when (conference.room.corp_external_member_limit) {
                0 -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                1 -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_all)
                2 -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_invited)
                else -> {
                }
            }
            when (conference.room.external_member_limit) {
                0 -> {
                    externalView?.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                    // Hiding the out-link row is one-way: no branch in this dialog makes it
                    // visible again.
                    findViewById<LinearLayout>(R.id.btnSharedOutLink).visibility = View.GONE
                }
                1 -> externalView?.setText(R.string.ys_mt_room_security_external_per_all)
                2 -> externalView?.setText(R.string.ys_mt_room_security_external_per_invited)
                else -> {
                }
            }
            // Only the conference's manager gets the guest/audience choice, the edit icons and
            // clickable permission rows. Everyone else is pinned to audience invites.
            if (EzmHelper.getInstance().isManager(conference.account_id)) {
                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.VISIBLE
                findViewById<MtTextView>(R.id.ivExternal).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llCorpExternal).setOnClickListener {
                    // The sub-dialog gets no presenter, so it works on the conference. isCorpMode
                    // selects which limit it edits.
                    val dialog = WebinarSharePermissionDialog(ctx, null, conference)
                    dialog.isCorpMode = true
                    dialog.listener = object : WebinarSharePermissionDialog.ResultCallback {
                        override fun onResult(result: Int) {
                            // The result is forwarded to listener before the label changes. A
                            // missing listener only skips the notification.
                            if (listener != null) {
                                listener!!.onChanged(result, dialog.isCorpMode)
                            }
                            when (result) {
                                0 -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                                1 -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_all)
                                2 -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_invited)
                                else -> {
                                }
                            }
                        }
                    }
                    dialog.show()
                }
                findViewById<LinearLayout>(R.id.llExternal).setOnClickListener {
                    // Same as the corporate row, but with isCorpMode false, so the result drives
                    // externalView and can hide the out-link row.
                    val dialog = WebinarSharePermissionDialog(ctx, null, conference)
                    dialog.isCorpMode = false
                    dialog.listener = object : WebinarSharePermissionDialog.ResultCallback {
                        override fun onResult(result: Int) {
                            if (listener != null) {
                                listener!!.onChanged(result, dialog.isCorpMode)
                            }
                            when (result) {
                                0 -> {
                                    externalView?.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                                    // Choosing 0 hides the out-link row. Picking 1 or 2 later only
                                    // changes the label.
                                    findViewById<LinearLayout>(R.id.btnSharedOutLink).visibility = View.GONE
                                }
                                1 -> externalView?.setText(R.string.ys_mt_room_security_external_per_all)
                                2 -> externalView?.setText(R.string.ys_mt_room_security_external_per_invited)
                                else -> {
                                }
                            }
                        }
                    }
                    dialog.show()
                }
            } else {
                // Checking audience fires the radio group's checked-change listener if initData
                // has already attached it and the state actually changes. That listener resets
                // isGuest to false and refetches the audience link.
                findViewById<RadioButton>(R.id.rbAudienceInvite).isChecked = true
                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
                findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.GONE
                findViewById<MtTextView>(R.id.ivExternal).visibility = View.GONE
            }
            // Same header fields as presenter mode, here read straight from the conference; ctx
            // needs no cast on this path.
            findViewById<TextView>(R.id.tvTitle).text = conference.title
            findViewById<TextView>(R.id.tvRoomNo).text = ctx.resources.getString(
                    R.string.ys_mt_room_share_title_format,
                    conference.room.no
            )
            findViewById<TextView>(R.id.tvBeginTime).text = DateTimeUtils.formatTime(
                    conference.begin_time * 1000,
                    "yyyy-MM-dd HH:mm"
            )
            // The conference-mode buttons mirror the presenter-mode ones but build the invite text
            // from the conference itself.
            findViewById<Button>(R.id.btnCopyLink).setOnClickListener {
                if (isGuest) {
                    fetchGuestLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(conference, link),
                                    R.string.ys_mt_room_share_copy_guest
                            )
                        }
                    })
                } else {
                    fetchAudienceLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(conference, link),
                                    R.string.ys_mt_room_share_copy_audience
                            )
                        }
                    })
                }
                dismiss()
            }
            findViewById<Button>(R.id.btnSharedLink).setOnClickListener {
                var inviteText = ""
                if (isGuest) {
                    fetchGuestLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            inviteText = MeetingCopyUtil.buildInviteTextWithLink(conference, link)
                            shareInvite(inviteText)
                        }
                    })
                } else {
                    fetchAudienceLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            inviteText = MeetingCopyUtil.buildInviteTextWithLink(conference, link)
                            shareInvite(inviteText)
                        }
                    })
                }
            }
            findViewById<LinearLayout>(R.id.btnSharedOutLink).setOnClickListener {
                if (isGuest) {
                    fetchGuestLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(conference, link),
                                    R.string.ys_mt_room_share_copy_guest
                            )
                        }
                    })
                } else {
                    fetchAudienceLink(roomId, object : LinkCallback {
                        override fun onLinkReady(link: String) {
                            MeetingCopyUtil.copyToClipboardWithToast(
                                    MeetingCopyUtil.buildInviteTextWithLink(conference, link),
                                    R.string.ys_mt_room_share_copy_audience
                            )
                        }
                    })
                }
                dismiss()
            }
        }
    }

    /**
     * Runs the view lookups, derives roomId and installs the radio listener, then prefetches the
     * audience link without a callback. In conference mode that prefetch fills audienceLink, so a
     * later copy can complete synchronously from the cache.
     */
    override fun initData() {
        corpExternalView = findViewById(R.id.tvCorpExternal)
        externalView = findViewById(R.id.tvExternal)
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { dismiss() }
        // When neither presenter nor conference is set, roomId is null and every later fetch is a
        // no-op.
        roomId = if (presenter != null) presenter.enterRoomData.room.id else conference?.room?.id
        findViewById<RadioGroup>(R.id.radioGroup)
                .setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
                    if (checkedId == R.id.rbGuestInvite) {
                        isGuest = true
                        findViewById<Button>(R.id.btnCopyLink).setText(R.string.ys_mt_room_mem_manage_invite_guest_msg)
                        fetchGuestLink(roomId, null)
                    } else {
                        isGuest = false
                        findViewById<Button>(R.id.btnCopyLink).setText(R.string.ys_mt_room_mem_manage_invite_audience_msg)
                        fetchAudienceLink(roomId, null)
                    }
                }
        // Matches the default isGuest of false, so the link the buttons use first is already being
        // loaded.
        fetchAudienceLink(roomId, null)
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * Hands the text to the globally registered ApplicationAction. When SetsController.getAction()
     * returns null, sharing silently does nothing.
     */
    private fun shareInvite(inviteText: String) {
        val share: ApplicationAction? = SetsController.getAction()
        if (share != null) {
            share.shardToSession(context, this@ShareWebinarDialog, inviteText)
        }
    }

    /**
     * Observers are removed only in presenter mode, because only initViews' presenter branch adds
     * them.
     */
    public override fun onDismissed() {
        if (presenter != null) {
            Logger.log("MtEzvizShareWebinarDialog(" + hashCode() + ")===" + "onRelease")
            RoomLiveData.room
                .removeObserver(roomObserver)
            RoomLiveData.connected
                .removeObserver(corpExternalObserver)
        }
    }

    /**
     * Drives the presenter-mode permission controls from RoomLiveData.connected. Only true shows
     * them; false or null forces audience invites and hides them. These permission dialogs get no
     * result listener, so the labels here change only when roomObserver sees a new room.
     */
    private val corpExternalObserver = Observer { aBoolean: Boolean? ->
        if (aBoolean == true) {
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.ivExternal).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llCorpExternal).setOnClickListener {
                // The sub-dialog gets the presenter and no conference, the reverse of the
                // conference-mode rows.
                val dialog = WebinarSharePermissionDialog(context, presenter, null)
                dialog.isCorpMode = true
                dialog.show()
            }
            findViewById<LinearLayout>(R.id.llExternal).setOnClickListener {
                val dialog = WebinarSharePermissionDialog(context, presenter, null)
                dialog.isCorpMode = false
                dialog.show()
            }
        } else {
            findViewById<RadioButton>(R.id.rbAudienceInvite).isChecked = true
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
            findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.GONE
            findViewById<MtTextView>(R.id.ivExternal).visibility = View.GONE
        }
    }

    /**
     * The presenter-mode counterpart of the numeric mapping in initViews, using
     * Models.ExternalMemberLimit values. A null room is ignored, and unmatched values leave the
     * labels unchanged.
     */
    private val roomObserver = Observer { room: Models.Room? ->
        if (room != null) {
            when (room.corpExternalMemberLimit) {
                Models.ExternalMemberLimit.NotAllow -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                Models.ExternalMemberLimit.Allow -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_all)
                Models.ExternalMemberLimit.OnlyInviteAllow -> corpExternalView?.setText(R.string.ys_mt_room_security_external_per_invited)
                else -> {
                }
            }
            when (room.externalMemberLimit) {
                Models.ExternalMemberLimit.NotAllow -> {
                    externalView?.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                    // As in conference mode, NotAllow hides the out-link row and no later value
                    // shows it again.
                    findViewById<LinearLayout>(R.id.btnSharedOutLink).visibility = View.GONE
                }
                Models.ExternalMemberLimit.Allow -> externalView?.setText(R.string.ys_mt_room_security_external_per_all)
                Models.ExternalMemberLimit.OnlyInviteAllow -> externalView?.setText(R.string.ys_mt_room_security_external_per_invited)
                else -> {
                }
            }
        }
    }

    /**
     * An empty roomId returns without calling callback, so the caller gets no link and no message.
     * In presenter mode the presenter supplies the link and guestLink is refreshed on every call.
     * In conference mode the cached guestLink is used when non-empty; otherwise a link is
     * requested.
     */
    private fun fetchGuestLink(roomId: String?, callback: LinkCallback?) {
        if (TextUtils.isEmpty(roomId)) return
        if (presenter != null) {
            presenter.fetchGuestLink { link: String ->
                guestLink = link
                callback?.onLinkReady(link)
            }
        } else if (conference != null) {
            if (TextUtils.isEmpty(guestLink)) {
                // Builds the request fragment from the signed-in account id and roomId. For
                // example, uid "a1" and rmid "r9" give "&uid=a1&rmid=r9&r=0". fetchAudienceLink
                // differs only in its r value and the cache it writes.
                val v = String.format(
                        "&uid=%s&rmid=%s&r=0",
                        EzmHelper.getInstance().accountData.account.id,
                        roomId
                )
                MeetingApi.setWebinarInvitationLink(v, object : YsCallback<BaseResponse<String>>() {
                    // On a transport error, callback is never called and the cache is untouched,
                    // so the next tap requests again.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                    }

                    override fun onNext(data: BaseResponse<String>) {
                        // A success with empty data shows a network-error toast and leaves
                        // guestLink empty, so the next call requests again. An unsuccessful
                        // response shows the server's message instead.
                        if (data.succeed()) {
                            guestLink = data.data
                            if (TextUtils.isEmpty(guestLink)) {
                                ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_error)
                            } else {
                                callback?.onLinkReady(guestLink!!)
                            }
                        } else {
                            ToastUtils2.showMessage(data.msg)
                        }
                    }
                })
            } else {
                // Cache hit: callback runs synchronously, before this method returns.
                callback?.onLinkReady(guestLink!!)
            }
        }
    }

    /**
     * Audience counterpart of fetchGuestLink with the same early return, presenter delegation and
     * conference-mode caching, but writing audienceLink.
     */
    private fun fetchAudienceLink(roomId: String?, callback: LinkCallback?) {
        if (TextUtils.isEmpty(roomId)) return
        if (presenter != null) {
            presenter.fetchAudienceLink { link: String ->
                audienceLink = link
                callback?.onLinkReady(link)
            }
        } else if (conference != null) {
            if (TextUtils.isEmpty(audienceLink)) {
                // Same fragment layout as the guest request. Only the r value differs, so
                // "&uid=a1&rmid=r9&r=6" is built for uid "a1" and rmid "r9".
                val v = String.format(
                        "&uid=%s&rmid=%s&r=6",
                        EzmHelper.getInstance().accountData.account.id,
                        roomId
                )
                MeetingApi.setWebinarInvitationLink(v, object : YsCallback<BaseResponse<String>>() {
                    // Errors show the login-error toast and leave audienceLink empty, so the next
                    // fetch retries.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                    }

                    override fun onNext(data: BaseResponse<String>) {
                        // Only a successful response with non-empty data fills the cache and
                        // reaches callback. Anything else only shows a toast.
                        if (data.succeed()) {
                            audienceLink = data.data
                            if (TextUtils.isEmpty(audienceLink)) {
                                ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_error)
                            } else {
                                callback?.onLinkReady(audienceLink!!)
                            }
                        } else {
                            ToastUtils2.showMessage(data.msg)
                        }
                    }
                })
            } else {
                // Reuses the cached audience link, including the one prefetched by initData.
                callback?.onLinkReady(audienceLink!!)
            }
        }
    }

    /**
     * Implemented by the host; called with the limit chosen in a conference-mode permission dialog
     * and true when the corporate-external limit was edited.
     */
    interface OnSetsChangedListener {
        fun onChanged(result: Int, isCorpExternalSets: Boolean)
    }

    /**
     * In conference mode it receives only non-empty links. In presenter mode it receives whatever
     * the presenter reports.
     */
    private interface LinkCallback {
        fun onLinkReady(webinarInvitationLinkId: String)
    }
}
