/*
 * Backs the screen that creates, edits or restarts a webinar reservation by keeping one mutable
 * MtWebinarBody, changing it from pickers, dialogs and setters, and republishing it through
 * webinarBodyLiveData. initWithConference must run first: it picks the mode, loads the guest and
 * audience lists from the server or seeds the current account as the only guest, and offers a
 * stored draft through restoredBodyLiveData, which loadBody can apply along with the stored member
 * lists. submitWebinar copies both member lists into the body and sends an update or create
 * request; on success the draft is cleared and finishedLiveData fires. Drafts live in MmkvStore
 * under keys built from the corp and account ids, and hasUnsavedChanges compares the body and
 * lists against the snapshot and JSON strings recorded when they were loaded.
 */
package com.ys7.ezm.ui.viewmodel

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pellalio.vcs.ConfigBuilder
import com.pellalio.vcs.DurationPickerItem
import com.pellalio.vcs.JsonUtils
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MmkvStore
import com.pellalio.vcs.OptionsPickerView
import com.pellalio.vcs.RetrofitManager
import com.pellalio.vcs.SystemUtils2
import com.pellalio.vcs.VcsApi3
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.event.MtCorpExternalMemberLimitAllowEvent
import com.ys7.ezm.event.MtCreateEvent
import com.ys7.ezm.event.MtExternalMemberLimitAllowEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtConc
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtWebinarBody
import com.ys7.ezm.http.response.bean.MtWebinarGetMemberBeanResponse
import com.ys7.ezm.http.response.bean.MtWebinarMemBean
import com.ys7.ezm.ui.WebinarInviterListActivity
import com.ys7.ezm.ui.WebinarInviterListHistoryActivity
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.MeetingDatePickerDialog
import com.ys7.ezm.ui.widget.MuteAutoChoiceDialog
import com.ys7.ezm.ui.widget.ShotChoiceDialog
import com.ys7.ezm.ui.widget.WebinarChatChoiceDialog
import com.ys7.ezm.util.ToastUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.lang.ref.WeakReference

class WebinarReserveViewModel : ViewModel() {

    /**
     * Read once at construction, so every draft key this instance reads or writes belongs to the
     * account that was logged in when it was created.
     */
    private val corpId = EzmHelper.getInstance().accountData.corp.id
    private val accountId = EzmHelper.getInstance().accountData.account.id

    /**
     * Set by initWithConference in both of its branches; openInviterList force-unwraps it, so that
     * method must not run before initialization.
     */
    private var conference: MtConference? = null
    private var choiceDialog: OptionsPickerView<DurationPickerItem>? = null
    /**
     * The picker is tied to the activity that built it; a different activity instance, compared by
     * identity in showDurationDialog, gets a new picker.
     */
    private var choiceDialogOwner: WeakReference<Activity>? = null
    private var beginTimePicker: MeetingDatePickerDialog? = null

    /**
     * 24 entries in ascending 30-minute steps: 1800, then 3600 and 5400, 7200 and 9000, and so on
     * up to 39600 and 41400, then 43200; entry i holds (i + 1) * 1800 seconds.
     */
    private val durationOptions: List<DurationPickerItem> = buildList {
        add(DurationPickerItem().apply { durationSeconds = 1800L })
        for (i in 1..11) {
            add(DurationPickerItem().apply { durationSeconds = 3600L * i })
            // Computed in Double and truncated, which is exact here: i = 2 gives 3600 * 2.5 =
            // 9000.0, so 9000.
            add(DurationPickerItem().apply { durationSeconds = (3600 * (i + 0.5)).toLong() })
        }
        add(DurationPickerItem().apply { durationSeconds = 43200L })
    }

    /**
     * Default body for create mode; editing replaces it with one built from the conference, and
     * loadBody can replace it with a draft.
     */
    var webinarBody: MtWebinarBody = MtWebinarBody().apply {
        type = MtConference.TYPE_WEBINAR
        corp_id = EzmHelper.getInstance().accountData.corp.id
        title = EzmSDK.getContext().getString(
            R.string.ys_mt_webinar_title_format,
            EzmHelper.getInstance().accountData.account.nickname
        )
        content = ""
        // Round the start time to the next half-hour boundary
        begin_at = (System.currentTimeMillis() / 1000 + 30 * 60).let {
            // Adding 30 minutes then flooring to a multiple of 1800 s gives a start up to 30
            // minutes ahead: 10:10 becomes 10:30, and 10:00 exactly becomes 10:30 as well.
            it - it % (30 * 60)
        }
        // 3600 s equals durationOptions[1], so the duration picker opens on that entry for a new
        // webinar.
        duration = 60 * 60L
        access_wl = false
        // Both limits are also copied into the conference room in initWithConference and
        // openInviterList, so the inviter screens see the current values.
        corp_external_member_limit = 1
        external_member_limit = 1
        access_pwd = false
        water_mark = true
        webinar_screen_shot = 0
        webinar_chat = 0
        inside_waiting_room_state = 0
        external_waiting_room_state = 0
        mute = 2
        member_sensitive_state = false
    }

    /**
     * Guest and audience lists as shown on screen; submitWebinar converts them into the body's
     * member lists, and saveDraftCache stores them as JSON.
     */
    val audienceMembers = MutableLiveData<List<MtGetMemberBean>>()
    val guestMembers = MutableLiveData<List<MtGetMemberBean>>()
    val webinarBodyLiveData = MutableLiveData<MtWebinarBody>()
    val titleResLiveData = MutableLiveData<Int>()
    val buttonTextResLiveData = MutableLiveData<Int>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val finishedLiveData = MutableLiveData<Boolean>()
    val conferenceLiveData = MutableLiveData<MtConference>()
    /**
     * Receives a stored draft body only in non-editing mode and only when one parses; it is not
     * applied here, since loadBody does that.
     */
    val restoredBodyLiveData = MutableLiveData<MtWebinarBody>()
    val historyModeLiveData = MutableLiveData<Boolean>()
    val concLiveData = MutableLiveData<MtConc>()

    /**
     * True only when initWithConference receives a conference; it selects the update request and
     * turns off the body comparison in hasUnsavedChanges.
     */
    private var isEditing = false

    /**
     * Sets the mode from conf and isRestart, prepares the body and member lists, and publishes
     * title, button text and body; it must run before the other public methods that rely on
     * conference.
     */
    fun initWithConference(conf: MtConference?, isRestart: Boolean) {
        // Written first because the member-loading branch below reads historyModeLiveData.value to
        // choose between history and invited lists.
        historyModeLiveData.value = isRestart
        if (conf != null) {
            isEditing = true
            conference = conf
            this.webinarBody = conf.buildWebinarBody()
        } else {
            isEditing = false
            // A new conference has no id, so the branch below seeds the guest list instead of
            // loading it; it also carries the body's default limits for openInviterList.
            conference = MtConference().also { c ->
                c.room.corp_external_member_limit = webinarBody.corp_external_member_limit
                c.room.external_member_limit = webinarBody.external_member_limit
            }
        }

        // A restart sets start and moves the begin time to the next half-hour slot, using the same
        // rounding as the default body; otherwise start is cleared.
        if (isRestart) {
            webinarBody.start = true
            webinarBody.begin_at = (System.currentTimeMillis() / 1000 + 30 * 60).let {
                it - it % (30 * 60)
            }
        } else {
            webinarBody.start = false
        }

        // conference is set in both branches above, so this block always runs; an empty id means
        // nothing exists on the server yet, so the current account becomes the only guest.
        conference?.let { conf ->
            if (conf.id.isNullOrEmpty()) {
                guestMembers.value = arrayListOf(
                    MtGetMemberBean(
                        EzmHelper.getInstance().accountData.account, 1, 0, null
                    )
                )
            } else {
                if (historyModeLiveData.value == true) {
                    loadHostMembers(conference)
                } else {
                    loadGuestMembers(conference)
                }
            }
        }

        // Restarting a given conference counts as editing, so a draft is offered only when no
        // conference was passed.
        if (!isEditing) {
            restoreDraftBody()
        }
        webinarBodyLiveData.value = webinarBody
        // Restart wins over editing when both apply, so a restarted conference shows the restart
        // title and confirm button.
        if (isRestart) {
            titleResLiveData.value = R.string.ys_mt_reserve_restart_title
            buttonTextResLiveData.value = R.string.ezm_confirm
        } else if (isEditing) {
            titleResLiveData.value = R.string.ys_mt_webinar_title_update
            buttonTextResLiveData.value = R.string.ys_mt_reserve_btn_ok
        } else {
            titleResLiveData.value = R.string.ys_mt_webinar_title_create
            buttonTextResLiveData.value = R.string.ys_mt_title_create
        }
        fetchConcInfo()

        // Queued on the SDK handler, so the clone is taken after this call returns; edits made
        // before the queued task runs become part of the baseline and do not count as unsaved.
        EzmSDK.getEzmHandler().post {
            bodySnapshot = webinarBody.clone()
        }
    }

    /**
     * Restart path: fetches the past session's role 0 and role 6 members in parallel, normalizes
     * them, and shows them as guests and audience respectively, recording each list's JSON as the
     * unchanged baseline.
     */
    private fun loadHostMembers(mtConference: MtConference?) {
        if (mtConference == null) return
        if (mtConference.corp_id.isNullOrEmpty() || mtConference.id.isNullOrEmpty()) return
        // Skips the load while loadingLiveData is true, which a running load or submitWebinar
        // sets.
        if (loadingLiveData.value == true) return

        viewModelScope.launch {
            loadingLiveData.postValue(true)
            // Both requests start before either is awaited, so they run at the same time on IO;
            // the awaits resume in viewModelScope, where the LiveData setValue calls below are
            // made.
            val hostsDeferred = async(Dispatchers.IO) {
                fetchMembersByRole(
                    mtConference.log_id, mtConference.id,
                    0
                )
            }
            val panelistsDeferred = async(Dispatchers.IO) {
                fetchMembersByRole(
                    mtConference.log_id, mtConference.id,
                    6
                )
            }

            val hostResponse = hostsDeferred.await()
            val panelistResponse = panelistsDeferred.await()

            // Only a successful response with data replaces the list; otherwise the previous guest
            // list stays.
            if (hostResponse?.body()?.succeed() == true && hostResponse.body()!!.data != null) {
                hostResponse.body()?.data?.items?.let { items ->
                    for (bean in items) {
                        // A member without an account gets member_type 3 and an account carrying
                        // only the mobile number, so syncGuestList later sends it by mobile.
                        if (bean.account == null) {
                            bean.member_type = 3
                            bean.account = MtAccount().apply {
                                mobile = bean.mobileOriginal
                            }
                        }
                    }
                    // Without a role 2 member, the first role 1 member takes role 2
                    if (items.none { it.role == 2 }) {
                        // The beans are changed in place before being published: roles [1, 1]
                        // become [2, 1], and a list with no role 1 or role 2 member is left as it
                        // is.
                        items.firstOrNull { it.role == 1 }?.role = 2
                    }
                }
                guestMembers.value = hostResponse.body()!!.data.items
                // The baseline is taken after normalization, so those adjustments do not show up
                // as unsaved changes.
                guestListJson = JsonUtils.toJson(guestMembers.value)
            }

            if (panelistResponse?.body()?.succeed() == true && panelistResponse.body()!!.data != null) {
                panelistResponse.body()?.data?.items?.let { items ->
                    for (bean in items) {
                        if (bean.account == null) {
                            bean.member_type = 3
                            bean.account = MtAccount().apply {
                                mobile = bean.mobileOriginal
                            }
                        }
                    }
                }
                audienceMembers.value = panelistResponse.body()!!.data.items
                audienceListJson = JsonUtils.toJson(audienceMembers.value)
            }

            // A null response means the call threw, since the fetch methods turn exceptions into
            // null; only that case shows the login error, while unsuccessful responses are dropped
            // silently.
            if (panelistResponse == null || hostResponse == null) {
                LoginErrorToaster.showLoginError(null)
            }
            // Cleared whatever the outcome, so a failed request does not block later loads or
            // submits.
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Normal and editing path: fetches invited guests and audience by room_id and corp_id in
     * parallel and publishes them the same way as loadHostMembers.
     */
    private fun loadGuestMembers(mtConference: MtConference?) {
        if (mtConference == null) return
        if (mtConference.corp_id.isNullOrEmpty() || mtConference.id.isNullOrEmpty()) return
        if (loadingLiveData.value == true) return

        viewModelScope.launch {
            loadingLiveData.postValue(true)
            val guestsDeferred = async(Dispatchers.IO) {
                fetchGuestMembers(mtConference.room_id, mtConference.corp_id)
            }
            val audiencesDeferred = async(Dispatchers.IO) {
                fetchAudienceMembers(mtConference.room_id, mtConference.corp_id)
            }

            val guestResponse = guestsDeferred.await()
            val audienceResponse = audiencesDeferred.await()

            if (guestResponse?.body()?.succeed() == true && guestResponse.body()!!.data != null) {
                guestResponse.body()?.data?.items?.let { items ->
                    for (bean in items) {
                        // Stricter than the history path: a member with an account but an empty
                        // invitee_id is also treated as mobile-only.
                        if (bean.account == null || TextUtils.isEmpty(bean.invitee_id)) {
                            bean.member_type = 3
                            bean.account = MtAccount().apply {
                                mobile = bean.mobileOriginal
                            }
                        }
                        bean.invitee_role?.let { role ->
                            bean.role = role.toInt()
                        }
                        // Applied after invitee_role, so webinar_role wins when both are present.
                        bean.webinar_role?.let { role ->
                            bean.role = role.toInt()
                        }
                    }
                    // Without a role 2 member, the first role 1 member takes role 2
                    if (items.none { it.role == 2 }) {
                        items.firstOrNull { it.role == 1 }?.role = 2
                    }
                }
                guestMembers.value = guestResponse.body()!!.data.items
                guestListJson = JsonUtils.toJson(guestMembers.value)
            }
            if (audienceResponse?.body()?.succeed() == true && audienceResponse.body()!!.data != null) {
                audienceResponse.body()?.data?.items?.let { items ->
                    for (bean in items) {
                        if (bean.account == null || TextUtils.isEmpty(bean.invitee_id)) {
                            bean.member_type = 3
                            bean.account = MtAccount().apply {
                                mobile = bean.mobileOriginal
                            }
                        }
                    }
                }
                audienceMembers.value = audienceResponse.body()!!.data.items
                audienceListJson = JsonUtils.toJson(audienceMembers.value)
            }

            if (audienceResponse == null || guestResponse == null) {
                LoginErrorToaster.showLoginError(null)
            }
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Runs a blocking Retrofit execute, so callers here wrap it in Dispatchers.IO; page 0 with up
     * to 10000 members, and any exception becomes null.
     */
    private fun fetchMembersByRole(
        log_id: String,
        conf_id: String,
        role: Int
    ): Response<BaseResponse<MtWebinarGetMemberBeanResponse>>? {
        return try {
            RetrofitManager.getInstance().getService(VcsApi3::class.java)
                .getWebinarLogMembersCall(log_id, conf_id, role, 0, 10000).execute()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same blocking pattern, but asks for page 0 with at most 500 guests.
     */
    private fun fetchGuestMembers(
        room_id: String,
        corp_id: String,
    ): Response<BaseResponse<MtWebinarGetMemberBeanResponse>>? {
        return try {
            RetrofitManager.getInstance().getService(VcsApi3::class.java)
                .getInvitedGuestListCall(room_id, corp_id, 0, 500).execute()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same blocking pattern, asking for page 0 with up to 10000 audience members.
     */
    private fun fetchAudienceMembers(
        room_id: String,
        corp_id: String,
    ): Response<BaseResponse<MtWebinarGetMemberBeanResponse>>? {
        return try {
            RetrofitManager.getInstance().getService(VcsApi3::class.java)
                .getInvitedAudienceListCall(room_id, corp_id, 0, 10000).execute()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Offers the stored draft body through restoredBodyLiveData; a missing, empty or unparsable
     * draft posts nothing, and errors are swallowed.
     */
    private fun restoreDraftBody() {
        try {
            val bodyKey = String.format(KEY_WEBINAR_BODY_FORMAT, corpId, accountId)
            val draft = MmkvStore.getString(bodyKey, null)
            if (!draft.isNullOrEmpty()) {
                val saved = JsonUtils.fromJson(draft, MtWebinarBody::class.java)
                if (saved != null) {
                    restoredBodyLiveData.value = saved
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * These two setters change the body without republishing webinarBodyLiveData; observers see
     * the new text on the next publication.
     */
    fun setTitle(title: String) {
        webinarBody.title = title
    }

    fun setContent(content: String) {
        webinarBody.content = content
    }

    fun showBeginTimePicker(context: Activity) {
        SystemUtils2.hideKeyboard(context)
        if (beginTimePicker == null) {
            beginTimePicker = MeetingDatePickerDialog()
        }
        // The picker reports milliseconds, while begin_at is in seconds, hence the division by
        // 1000.
        beginTimePicker?.show(context) { time ->
            webinarBody.begin_at = time / 1000
            webinarBodyLiveData.value = webinarBody
        }
    }

    /**
     * The picker is built once per activity with durationOptions. On every show it jumps to the
     * entry that equals the current duration. If no entry matches, it keeps its last position.
     */
    fun showDurationDialog(context: Activity) {
        // Also true after any cancel or confirm, since both clear choiceDialog, so the picker is
        // rebuilt after every close.
        if (choiceDialog == null || choiceDialogOwner?.get() !== context) {
            choiceDialogOwner = WeakReference(context)
            choiceDialog = ConfigBuilder(context) { opt1: Int, option2: Int, option3: Int, v: View? ->
                onDurationSelected(opt1, option2, option3, v)
            }
                .setLayoutRes(R.layout.ys_mt_dialog_choose_meeting_duration) { view ->
                    bindDurationDialog(view)
                }
                .setOutSideCancelable(false)
                .build()
            choiceDialog!!.setPickerData(durationOptions)
        }
        SystemUtils2.hideKeyboard(context)
        // A linear search for an exact match: a duration of 5400 selects index 2, while a value
        // such as 4000 matches nothing and leaves the picker where it was.
        for (i in durationOptions.indices) {
            if (durationOptions[i].durationSeconds == webinarBody.duration) {
                choiceDialog!!.setCurrentItem(i)
                break
            }
        }
        choiceDialog!!.show()
    }

    private fun onDurationSelected(opt1: Int, option2: Int, option3: Int, v: View?) {
        // opt1 indexes durationOptions because that list is the picker's data; the other two
        // wheels are not used.
        webinarBody.duration = durationOptions[opt1].durationSeconds
        webinarBodyLiveData.value = webinarBody
    }

    private fun bindDurationDialog(view: View) {
        view.findViewById<View>(R.id.tvCancel).setOnClickListener { v -> onDurationCancel(v) }
        view.findViewById<View>(R.id.tvOk).setOnClickListener { v -> onDurationConfirm(v) }
    }

    private fun onDurationCancel(v: View?) {
        choiceDialog!!.dismiss()
        choiceDialog = null
    }

    /**
     * returnData runs on the still-held instance before the field is cleared, so the next
     * showDurationDialog builds a new picker.
     */
    private fun onDurationConfirm(v: View?) {
        choiceDialog!!.dismiss()
        choiceDialog!!.returnData()
        choiceDialog = null
    }

    /**
     * Copies the current limit flags into the conference room, then opens the history or normal
     * inviter screen with the current list; memberType 2 picks the audience and any other value
     * picks the guests.
     */
    fun openInviterList(
        context: Activity,
        memberType: Int,
        webinarInviterListRegister: ActivityResultLauncher<Intent>
    ) {
        conference!!.room.corp_external_member_limit = webinarBody.corp_external_member_limit
        conference!!.room.external_member_limit = webinarBody.external_member_limit
        var memberLiveData = guestMembers
        if (memberType == 2) {
            memberLiveData = audienceMembers
        }
        if (historyModeLiveData.value == true) {
            webinarInviterListRegister.launch(
                WebinarInviterListHistoryActivity.createIntent(
                    context, conference!!,
                    memberType, memberLiveData.value
                )
            )
        } else {
            webinarInviterListRegister.launch(
                WebinarInviterListActivity.createIntent(
                    context, conference!!, memberType, memberLiveData.value
                )
            )
        }
    }

    /**
     * These setters republish only on a real change, so setting an equal value does not re-notify
     * observers.
     */
    fun setAccessPwdEnabled(isChecked: Boolean) {
        if (webinarBody.access_pwd != isChecked) {
            webinarBody.access_pwd = isChecked
            webinarBodyLiveData.value = webinarBody
        }
    }

    fun setWaterMarkEnabled(isChecked: Boolean) {
        if (webinarBody.water_mark != isChecked) {
            webinarBody.water_mark = isChecked
            webinarBodyLiveData.value = webinarBody
        }
    }

    fun setMemberSensitiveEnabled(isChecked: Boolean) {
        if (webinarBody.member_sensitive_state != isChecked) {
            webinarBody.member_sensitive_state = isChecked
            webinarBodyLiveData.value = webinarBody
        }
    }

    /**
     * No length check here; submitWebinar requires exactly 4 characters when access_pwd is on.
     */
    fun setPassword(password: String) {
        if (webinarBody.password != password) {
            webinarBody.password = password
            webinarBodyLiveData.value = webinarBody
        }
    }

    /**
     * Each choice dialog opens on the body's current value and writes the chosen type back; a
     * choice with a null type throws at the !! unwrap.
     */
    fun showMuteDialog(context: Activity) {
        MuteAutoChoiceDialog(
            context,
            object : MuteAutoChoiceDialog.MuteAutoChoiceListener {
                override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                    webinarBody.mute = bean.type!!
                    webinarBodyLiveData.value = webinarBody
                }
            },
            webinarBody.mute, R.string.ezm_webinar_choice_mute_set_title
        ).show()
    }

    fun showScreenShotDialog(context: Activity) {
        ShotChoiceDialog(
            context,
            object : ShotChoiceDialog.ShotChoiceListener {
                override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                    webinarBody.webinar_screen_shot = bean.type!!
                    webinarBodyLiveData.value = webinarBody
                }
            },
            webinarBody.webinar_screen_shot
        ).show()
    }

    fun showChatDialog(context: Activity) {
        WebinarChatChoiceDialog(
            context,
            object : WebinarChatChoiceDialog.WebinarChatChoiceListener {
                override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                    webinarBody.webinar_chat = bean.type!!
                    webinarBodyLiveData.value = webinarBody
                }
            },
            webinarBody.webinar_chat
        ).show()
    }

    /**
     * Publishes the corp's info to concLiveData on success and shows the server message otherwise;
     * errors are left to YsCallback's default handling.
     */
    private fun fetchConcInfo() {
        MeetingApi.getConcInfo(
            EzmHelper.getInstance().accountData.corp.id,
            object : YsCallback<BaseResponse<MtConc?>>() {
                override fun onNext(t: BaseResponse<MtConc?>) {
                    if (t.succeed()) {
                        concLiveData.value = t.data
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            }
        )
    }

    /**
     * Rebuilds guests_members from the shown list; null keeps the previous body list, and empty
     * clears it.
     */
    private fun syncGuestList(members: List<MtGetMemberBean>?) {
        if (members == null) return
        webinarBody.guests_members.clear()
        for (bean in members) {
            when (bean.member_type) {
                // Members of type 0 or 1 are sent by account id with role and type; any other
                // type, including the 3 set while loading, is sent by mobile only, and every bean
                // needs a non-null account.
                0, 1 -> webinarBody.guests_members.add(
                    MtWebinarMemBean().apply {
                        id = bean.account.id
                        role = bean.role
                        member_type = bean.member_type
                    }
                )

                else -> webinarBody.guests_members.add(
                    MtWebinarMemBean().apply {
                        mobile = bean.account.mobile
                    }
                )
            }
        }
    }

    /**
     * Same rebuild for audience_members, except that every entry, by id or by mobile, is sent with
     * role 6.
     */
    private fun syncAudienceList(members: List<MtGetMemberBean>?) {
        if (members == null) return
        webinarBody.audience_members.clear()
        for (bean in members) {
            when (bean.member_type) {
                0, 1 -> webinarBody.audience_members.add(
                    MtWebinarMemBean().apply {
                        id = bean.account.id
                        role = 6
                        member_type = bean.member_type
                    }
                )

                else -> webinarBody.audience_members.add(
                    MtWebinarMemBean().apply {
                        role = 6
                        mobile = bean.account.mobile
                    }
                )
            }
        }
    }

    fun submitWebinar() {
        // A password is required only when access_pwd is on, and it must be exactly 4 characters:
        // null or "123" shows the warning, while "1234" passes.
        if (webinarBody.access_pwd &&
            (webinarBody.password == null || webinarBody.password!!.length != 4)
        ) {
            ToastUtils2.showMessageRes(R.string.ys_mt_reserve_pwd_warn)
            return
        }
        // Checked after validation, so the warning still shows during a running request; setting
        // the flag at once blocks a second submit.
        if (loadingLiveData.value == true) return
        loadingLiveData.value = true
        // The lists are copied into the body before the request so the body sent carries the
        // current members.
        syncAudienceList(audienceMembers.value)
        syncGuestList(guestMembers.value)

        // Restart always uses update, even when no conference was passed.
        if (isEditing || historyModeLiveData.value == true) {
            MeetingApi.updateWebinar(
                webinarBody,
                object : YsCallback<BaseResponse<MtConference?>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        loadingLiveData.value = false
                    }

                    override fun onNext(t: BaseResponse<MtConference?>) {
                        loadingLiveData.value = false
                        if (t.succeed()) {
                            // Restart success notifies the SDK listener and finishes 300 ms later,
                            // while a plain edit finishes at once without calling
                            // onMeetingCreated.
                            if (historyModeLiveData.value == true) {
                                ToastUtils2.showSuccess(
                                    EzmSDK.getContext().getString(R.string.ys_mt_reserve_success)
                                )
                                EzmSDK.getEzmHandler().postDelayed({
                                    EzmSDK.getEzmListener().onMeetingCreated(t.data)
                                    onCreateSuccess(t.data)
                                }, 300)
                            } else {
                                ToastUtils2.showSuccess(
                                    EzmSDK.getContext().getString(R.string.ys_mt_reserve_alert_success)
                                )
                                onCreateSuccess(t.data)
                            }
                        } else {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                }
            )
        } else {
            MeetingApi.createWebinar(
                webinarBody,
                object : YsCallback<BaseResponse<MtConference?>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        loadingLiveData.value = false
                    }

                    override fun onNext(t: BaseResponse<MtConference?>) {
                        // Loading is cleared before the result is checked, so a failure message
                        // leaves the screen ready to resubmit.
                        loadingLiveData.value = false
                        if (t.succeed()) {
                            ToastUtils2.showSuccess(
                                EzmSDK.getContext().getString(R.string.ys_mt_reserve_success)
                            )
                            EzmSDK.getEzmHandler().postDelayed({
                                EzmSDK.getEzmListener().onMeetingCreated(t.data)
                                onCreateSuccess(t.data)
                            }, 300)
                        } else {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                }
            )
        }
    }

    /**
     * Writes null under all three draft keys; onCreateSuccess calls this after every successful
     * submit.
     */
    fun clearDraftCache() {
        MmkvStore.putString(
            String.format(KEY_WEBINAR_BODY_FORMAT, corpId, accountId), null
        )
        MmkvStore.putString(
            String.format(KEY_WEBINAR_GUEST_LIST_FORMAT, corpId, accountId), null
        )
        MmkvStore.putString(
            String.format(KEY_WEBINAR_AUDIENCE_LIST_FORMAT, corpId, accountId), null
        )
    }

    /**
     * Stores the body and both shown lists as JSON under keys per corp and account, which
     * restoreDraftBody and loadBody read back.
     */
    fun saveDraftCache() {
        MmkvStore.putString(
            String.format(KEY_WEBINAR_BODY_FORMAT, corpId, accountId),
            JsonUtils.toJson(webinarBody)
        )
        MmkvStore.putString(
            String.format(KEY_WEBINAR_GUEST_LIST_FORMAT, corpId, accountId),
            JsonUtils.toJson(guestMembers.value)
        )
        MmkvStore.putString(
            String.format(KEY_WEBINAR_AUDIENCE_LIST_FORMAT, corpId, accountId),
            JsonUtils.toJson(audienceMembers.value)
        )
    }

    /**
     * Applies a draft body and resets the snapshot to it, so the applied draft itself does not
     * count as unsaved.
     */
    fun loadBody(body: MtWebinarBody) {
        this.webinarBody = body
        bodySnapshot = body.clone()
        webinarBodyLiveData.value = body
        try {
            val guestListKey = String.format(KEY_WEBINAR_GUEST_LIST_FORMAT, corpId, accountId)
            // The raw stored strings become the list baselines before parsing, so restored lists
            // compare equal in hasUnsavedChanges.
            guestListJson = MmkvStore.getString(guestListKey, null)
            if (!guestListJson.isNullOrEmpty()) {
                val guests = JsonUtils.fromJsonList<MtGetMemberBean?>(
                    guestListJson, GuestListTypeToken()
                )
                guestMembers.value = guests
            }

            val audienceListKey = String.format(KEY_WEBINAR_AUDIENCE_LIST_FORMAT, corpId, accountId)
            audienceListJson = MmkvStore.getString(audienceListKey, null)
            if (!audienceListJson.isNullOrEmpty()) {
                val audiences = JsonUtils.fromJsonList<MtGetMemberBean?>(
                    audienceListJson, AudienceListTypeToken()
                )
                audienceMembers.value = audiences
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Baselines for hasUnsavedChanges: the snapshot comes from initWithConference or loadBody, and
     * the JSON strings from the member loads or loadBody; all stay null until then.
     */
    private var bodySnapshot: MtWebinarBody? = null
    private var guestListJson: String? = null
    private var audienceListJson: String? = null

    /**
     * Clears drafts, broadcasts MtCreateEvent, then publishes the conference before
     * finishedLiveData so observers of the finish can read it.
     */
    private fun onCreateSuccess(t: MtConference?) {
        clearDraftCache()
        EventBus.getDefault().post(MtCreateEvent())
        conferenceLiveData.value = t
        finishedLiveData.value = true
    }

    /**
     * Both event handlers ignore the event's content and set their limit to 1.
     */
    fun onCorpMemberLimitAllowed(event: MtCorpExternalMemberLimitAllowEvent) {
        webinarBody.corp_external_member_limit = 1
        webinarBodyLiveData.value = webinarBody
    }

    fun onExternalMemberLimitAllowed(event: MtExternalMemberLimitAllowEvent) {
        webinarBody.external_member_limit = 1
        webinarBodyLiveData.value = webinarBody
    }

    /**
     * Body changes count only when creating and once a snapshot exists. Member lists are compared
     * against the stored draft JSON or the lists loaded from the server.
     */
    fun hasUnsavedChanges(): Boolean {
        if (!isEditing && bodySnapshot != null) {
            if (JsonUtils.toJson(bodySnapshot) != JsonUtils.toJson(webinarBody)) {
                return true
            }
        }
        // One guest with no baseline counts as unchanged; this matches a new webinar whose list
        // holds only the seeded current account.
        val guestsChanged = if (guestMembers.value?.size == 1 && guestListJson.isNullOrEmpty()) {
            false
        } else {
            // Concatenation turns a null baseline into the text "null", so a changed list with no
            // baseline compares as changed.
            JsonUtils.toJson(guestMembers.value) != "" + guestListJson
        }
        // An audience list that was never set has a null size, not 0, so it goes to the JSON
        // comparison instead.
        val audiencesChanged = if (audienceMembers.value?.size == 0 && audienceListJson.isNullOrEmpty()) {
            false
        } else {
            JsonUtils.toJson(audienceMembers.value) != "" + audienceListJson
        }
        return guestsChanged || audiencesChanged
    }

    /**
     * Keys combine corp and account ids: corp "c1" and account "a9" give
     * "KEY_WEBINAR_BODY_FORMAT(c1-a9)".
     */
    companion object {
        private const val KEY_WEBINAR_BODY_FORMAT = "KEY_WEBINAR_BODY_FORMAT(%s-%s)"
        private const val KEY_WEBINAR_GUEST_LIST_FORMAT = "KEY_WEBINAR_GUEST_LIST_FORMAT(%s-%s)"
        private const val KEY_WEBINAR_AUDIENCE_LIST_FORMAT = "KEY_WEBINAR_AUDIENCE_LIST_FORMAT(%s-%s)"
    }
}
