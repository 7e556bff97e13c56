/*
 * Keeps the form state for creating a reserved meeting, editing an existing one or restarting one,
 * and sends it to the meeting API. Call applyConference first: it sets the mode flags, seeds the
 * shared RoomLiveData member list, offers a saved draft through cachedLive in create mode, and
 * picks the title and button strings. Setters and dialogs change the single conferenceBody in
 * place and republish it on bodyLive. submitReserve calls update in restart or edit mode and
 * create otherwise. On success it clears the draft and signals createdLive. saveCache and
 * restoreFromCache keep one draft per corp and account in MmkvStore.
 */
package com.ys7.ezm.ui.viewmodel

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pellalio.vcs.ConfigBuilder
import com.pellalio.vcs.DurationPickerItem
import com.pellalio.vcs.JsonUtils
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MmkvStore
import com.pellalio.vcs.OptionsPickerView
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.SystemUtils2
import com.google.gson.reflect.TypeToken
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.MtCorpExternalMemberLimitAllowEvent
import com.ys7.ezm.event.MtCreateEvent
import com.ys7.ezm.event.MtExternalMemberLimitAllowEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceBody
import com.ys7.ezm.http.response.bean.MtExternalMemBean
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.strategy.SetsController
import com.ys7.ezm.ui.InviterListActivity
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.MeetingDatePickerDialog
import com.ys7.ezm.ui.widget.MuteAutoChoiceDialog
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Date

class ReserveViewModel : ViewModel() {

    /**
     * Republished after each in-place change, so observers usually receive the same object again
     * rather than a new one.
     */
    val bodyLive = MutableLiveData<MtConferenceBody>()
    val loadingLive = MutableLiveData<Boolean>()
    val createdLive = MutableLiveData<Boolean>()
    /**
     * Set to the server's conference on success, or to null when the room page was opened through
     * RoomOpenCallback.
     */
    val conferenceLive = MutableLiveData<MtConference?>()
    val restartLive = MutableLiveData<MtConferenceBody>()
    val titleResLive = MutableLiveData<Int>()
    val buttonResLive = MutableLiveData<Int>()
    /**
     * Emits a saved draft only in create mode; the screen decides whether to pass it to
     * restoreFromCache.
     */
    val cachedLive = MutableLiveData<MtConferenceBody>()

    /**
     * The form being edited; setters mutate it directly, and applyConference or restoreFromCache
     * replace it.
     */
    var conferenceBody: MtConferenceBody
    /**
     * Snapshot taken in create mode before any user edit; isModified compares against it.
     */
    private var originalBody: MtConferenceBody? = null

    private val durations: List<DurationPickerItem>
    private var durationPicker: MeetingDatePickerDialog? = null
    private var durationDialog: OptionsPickerView<DurationPickerItem>? = null
    /**
     * Held weakly so the cached dialog does not keep a closed activity alive; a different activity
     * forces a rebuild.
     */
    private var durationDialogOwner: WeakReference<Activity>? = null
    private var conference: MtConference? = null
    /**
     * Seed list that is published to RoomLiveData.members; it holds the current account, or a
     * restored draft list.
     */
    private val memberList = ArrayList<MtGetMemberBean>()
    /**
     * Together with editing, this makes submitReserve update instead of create.
     */
    private var restarting = false
    private var editing = false

    /**
     * Read once at construction; with accountId it forms the draft keys, so drafts of different
     * accounts stay apart.
     */
    private val corpId: String = EzmHelper.getInstance().getAccountData().corp.id
    private val accountId: String = EzmHelper.getInstance().getAccountData().account.id

    /**
     * Concrete subclass, so the generic element type survives for Gson when restoring the cached
     * member list.
     */
    class MemberListTypeToken : TypeToken<List<MtGetMemberBean>>()

    init {
        val body = MtConferenceBody().apply {
            corp_id = EzmHelper.getInstance().getAccountData().corp.id
            title = EzmSDK.getContext()
                .getString(
                    R.string.ys_mt_meeting_reserve_title_format,
                    EzmHelper.getInstance().getAccountData().account.nickname
                )
            content = ""
            type = MtConference.TYPE_RESERVE
            // One hour, which is an entry of durations, so the duration dialog can preselect it.
            duration = 3600L
            external_member_limit = 1
            start = false
            access_wl = false
            access_pwd = false
            inside_waiting_room_state = 0
            inside_water_mark = true
            inside_screen_shot = true
            corp_external_member_limit = 1
            external_waiting_room_state = 0
            water_mark = true
            screen_shot = true
            share_screen = true
            mute = 2
            // Rounds now plus 30 minutes down to a multiple of 1800 s, which lands on the first
            // half-hour mark after now. Example: secondsNow 1000 gives begin 2800, and 2800 - 1000
            // = 1800.
            val secondsNow = Date().time / 1000
            val offset = 1800L
            val begin = secondsNow + offset
            this.begin_time = begin - begin % offset
        }
        conferenceBody = body

        /**
         * Builds 24 picker entries: 30 min, then 1 h, 1.5 h and so on up to 11.5 h, then 12 h. A
         * picker index maps straight into this list.
         */
        val durationList = ArrayList<DurationPickerItem>()
        var item = DurationPickerItem().also { it.durationSeconds = 1800L }
        durationList.add(item)
        for (i in 1..11) {
            item = DurationPickerItem().also { it.durationSeconds = i * 3600L }
            durationList.add(item)
            // For example, i = 1 gives 1.5 × 3600 = 5400 s.
            item = DurationPickerItem().also { it.durationSeconds = ((i + 0.5) * 3600).toLong() }
            durationList.add(item)
        }
        item = DurationPickerItem().also { it.durationSeconds = 43200L }
        durationList.add(item)
        durations = durationList
    }

    /**
     * A null conf means create mode; a non-null conf means edit mode, or restart mode when
     * isRestart is set.
     */
    fun applyConference(conf: MtConference?, isRestart: Boolean) {
        restarting = isRestart
        if (conf != null) {
            editing = true
            conferenceBody = conf.buildBody()
            conference = conf
        } else {
            // Clearing the shared list makes the seeding step below run in create mode.
            RoomLiveData.members.value = null
            conference = MtConference().apply {
                // Copies the form's limits into the placeholder, so the invite screen sees the
                // same values.
                room.corp_external_member_limit = conferenceBody.corp_external_member_limit
                room.external_member_limit = conferenceBody.external_member_limit
                if (EzmHelper.getInstance().getAccountData().isPersonalAccount) {
                    water_mark = true
                    screen_shot = true
                }
            }
        }

        // A restart always starts the meeting and moves it to the next half-hour mark, using the
        // same rounding as init.
        if (isRestart) {
            conferenceBody.start = true
            val secondsNow = Date().time / 1000
            val offset = 1800L
            val begin = secondsNow + offset
            conferenceBody.begin_time = begin - begin % offset
        }

        // Requires conference to be set, which both branches above do. A new conference, or an
        // empty shared list, is seeded with the current account.
        val conferenceId = conference!!.id
        if (conferenceId.isNullOrEmpty() || RoomLiveData.members.value.isNullOrEmpty()) {
            memberList.add(MtGetMemberBean(EzmHelper.getInstance().getAccountData().account, 1, 0, null))
            setMembers(memberList)
            RoomLiveData.members.value = memberList
        }

        // Only create mode takes the snapshot and looks for a draft; edit and restart keep the
        // conference's own values.
        if (!editing) {
            originalBody = conferenceBody.clone()
            try {
                // Same key format as saveCache and clearCache.
                val cachedKey = String.format("KEY_BODY_FORMAT(%s-%s)", corpId, accountId)
                val cached = MmkvStore.getString(cachedKey, null)
                if (!cached.isNullOrEmpty()) {
                    val cachedBody = JsonUtils.fromJson(cached, MtConferenceBody::class.java)
                    if (cachedBody != null) {
                        cachedLive.setValue(cachedBody)
                    }
                }
            } catch (e: Exception) {
            }
        }

        bodyLive.setValue(conferenceBody)

        SetsController.action?.let { action ->
            if (action.isHiXun()) {
                // bodyLive holds conferenceBody itself, so these writes also change the body that
                // is later submitted.
                bodyLive.getValue()?.inside_waiting_room_state = 0
                bodyLive.getValue()?.external_waiting_room_state = 0
            }
        }

        // Restart takes precedence over edit, and edit over create.
        if (isRestart) {
            restartLive.setValue(conferenceBody)
            titleResLive.setValue(R.string.ys_mt_reserve_restart_title)
            buttonResLive.setValue(R.string.ezm_confirm)
        } else if (editing) {
            if (conference!!.type == MtConference.TYPE_IMMEDIATE) {
                titleResLive.setValue(R.string.ys_mt_immediate_alert_title)
            } else {
                titleResLive.setValue(R.string.ys_mt_reserve_alert_title)
            }
            buttonResLive.setValue(R.string.ys_mt_reserve_btn_ok)
        } else {
            titleResLive.setValue(R.string.ys_mt_title_create)
            buttonResLive.setValue(R.string.ys_mt_title_create)
        }
    }

    fun setTitle(title: String) {
        conferenceBody.title = title
    }

    fun setContent(content: String) {
        conferenceBody.content = content
    }

    /**
     * Picks the start time. The dialog reports milliseconds, and begin_time stores seconds.
     */
    fun showDurationPicker(activity: Activity) {
        SystemUtils2.hideKeyboard(activity)
        if (durationPicker == null) {
            durationPicker = MeetingDatePickerDialog()
        }
        durationPicker!!.show(activity) { time ->
            conferenceBody.begin_time = time / 1000
            bodyLive.setValue(conferenceBody)
        }
    }

    fun showDurationDialog(activity: Activity) {
        // Rebuilds when there is no dialog or it belongs to another activity. Cancel and confirm
        // null it, so each opening after those rebuilds it too.
        if (durationDialog == null || durationDialogOwner?.get() !== activity) {
            // Built once per activity and reused. Picker data is set only on creation.
            durationDialogOwner = WeakReference(activity)
            durationDialog = ConfigBuilder(activity) { index1: Int, index2: Int, index3: Int, v: View ->
                onDurationSelected(this, index1, index2, index3, v)
            }.setLayoutRes(R.layout.ys_mt_dialog_choose_meeting_duration) { v: View ->
                bindDurationButtons(this, v)
            }.setOutSideCancelable(false).build()
            durationDialog!!.setPickerData(durations)
        }
        SystemUtils2.hideKeyboard(activity)
        // Preselects the current duration. If it matches no entry, for example an edited
        // conference with an unusual length, no item is set.
        for (i in durations.indices) {
            if (durations[i].durationSeconds == conferenceBody.duration) {
                durationDialog!!.setCurrentItem(i)
                break
            }
        }
        durationDialog!!.show()
    }

    fun inviteMembers(activity: Activity) {
        // Requires applyConference to have run. The latest limits are copied in before the
        // conference is handed to the invite screen.
        conference!!.let {
            it.room.let { room ->
                room.corp_external_member_limit = conferenceBody.corp_external_member_limit
                room.external_member_limit = conferenceBody.external_member_limit
            }
            InviterListActivity.start(activity, it)
        }
    }

    fun setAccessPassword(isChecked: Boolean) {
        val body = conferenceBody
        // Republishes only on a real change, so observers do not loop when they set the switch
        // state back.
        if (body.access_pwd != isChecked) {
            body.access_pwd = isChecked
            bodyLive.value = body
        }
    }

    fun setMemberSensitive(isChecked: Boolean) {
        val body = conferenceBody
        if (body.member_sensitive_state != isChecked) {
            body.member_sensitive_state = isChecked
            bodyLive.value = body
        }
    }

    fun setPassword(password: String) {
        val body = conferenceBody
        if (body.password != password) {
            body.password = password
            bodyLive.value = body
        }
    }

    /**
     * Always republishes, even when the type has not changed.
     */
    fun setMeetingType(type: Int) {
        val body = conferenceBody
        body.type = type
        bodyLive.value = body
    }

    fun showMuteChoice(activity: Activity) {
        MuteAutoChoiceDialog(activity, object : MuteAutoChoiceDialog.MuteAutoChoiceListener {
            override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                // Assumes the dialog always supplies a non-null type.
                conferenceBody.mute = bean.type!!
                bodyLive.value = conferenceBody
            }
        }, conferenceBody.mute, R.string.ezm_normal_choice_mute_set_title).show()
    }


    /**
     * A null list leaves the body unchanged. Otherwise both lists are rebuilt from scratch:
     * member_type 0 or 1 goes in by account id and role, and any other type goes in by mobile and
     * cert status.
     */
    fun setMembers(members: List<MtGetMemberBean>?) {
        if (members != null) {
            if (conferenceBody.members == null) {
                conferenceBody.members = ArrayList()
            }
            if (conferenceBody.external_members == null) {
                conferenceBody.external_members = ArrayList()
            }
            conferenceBody.members.clear()
            conferenceBody.external_members.clear()
            for (memberBean in members) {
                if (memberBean.member_type == 0 || memberBean.member_type == 1) {
                    conferenceBody.members.add(MtMemBean().apply {
                        id = memberBean.account.id
                        role = memberBean.role
                    })
                } else {
                    conferenceBody.external_members.add(MtExternalMemBean().apply {
                        mobile = memberBean.account.mobile
                        cert_status = memberBean.account.cert_status
                    })
                }
            }
        }
    }

    fun submitReserve(activity: Activity) {
        // When a password is required, it must be exactly 4 characters. This check runs before any
        // network call.
        if (conferenceBody.access_pwd) {
            val pwd = conferenceBody.password
            if (TextUtils.isEmpty(pwd) || pwd.length != 4) {
                ToastUtils2.showMessageRes(R.string.ys_mt_reserve_pwd_warn)
                return
            }
        }
        // Restart and edit both use updateConference; only create mode uses createConference.
        if (restarting || editing) {
            loadingLive.setValue(true)
            MeetingApi.updateConference(conferenceBody,
                object : YsCallback<BaseResponse<MtConference?>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        loadingLive.setValue(false)
                    }

                    override fun onNext(response: BaseResponse<MtConference?>) {
                        loadingLive.setValue(false)
                        // A failed response hides loading and shows the server message without
                        // leaving the screen.
                        if (!response.succeed()) {
                            ToastUtils2.showWarning(response.msg)
                            return
                        }
                        if (restarting) {
                            // Restarting an immediate meeting opens the room at once.
                            // RoomOpenCallback then finishes the flow with a null conference.
                            if (conferenceBody.type == MtConference.TYPE_IMMEDIATE) {
                                val roomParam = RoomParam()
                                roomParam.setRoomNo(conferenceBody.roomNo)
                                roomParam.setPassword(conferenceBody.password)
                                EzmSDK.with(EzmHelper.getInstance().getToken())
                                    .openRoomPage(roomParam, RoomOpenCallback(this@ReserveViewModel))
                            } else {
                                ToastUtils2.showSuccess(
                                    EzmSDK.getContext()
                                        .getString(R.string.ys_mt_reserve_success)
                                )
                                // The listener and onCreateSuccess run 300 ms later on the SDK
                                // handler, after the success toast.
                                EzmSDK.getEzmHandler()
                                    .postDelayed({
                                        EzmSDK.getEzmListener().onMeetingCreated(response.data)
                                        onCreateSuccess(response.data)
                                    }, 300L)
                            }
                        } else {
                            // Edit mode finishes at once and does not notify the SDK listener.
                            ToastUtils2.showSuccess(
                                EzmSDK.getContext()
                                    .getString(R.string.ys_mt_reserve_alert_success)
                            )
                            onCreateSuccess(response.data)
                        }
                    }
                })
        } else {
            loadingLive.setValue(true)
            MeetingApi.createConference(conferenceBody,
                object : YsCallback<BaseResponse<MtConference?>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        loadingLive.setValue(false)
                    }

                    override fun onNext(response: BaseResponse<MtConference?>) {
                        loadingLive.setValue(false)
                        if (response.succeed()) {
                            ToastUtils2.showSuccess(
                                EzmSDK.getContext()
                                    .getString(R.string.ys_mt_reserve_success)
                            )
                            // The same delayed notify-and-finish sequence as a scheduled restart.
                            EzmSDK.getEzmHandler()
                                .postDelayed({
                                    EzmSDK.getEzmListener().onMeetingCreated(response.data)
                                    onCreateSuccess(response.data)
                                }, 300L)
                        } else {
                            ToastUtils2.showWarning(response.msg)
                        }
                    }
                })
        }
    }

    /**
     * Removes both the body draft and its member list, so the next create screen offers no draft.
     */
    fun clearCache() {
        val cacheKey = String.format("KEY_BODY_FORMAT(%s-%s)", corpId, accountId)
        MmkvStore.putString(cacheKey, null)
        val listKey = String.format("KEY_LIST_FORMAT(%s-%s)", corpId, accountId)
        MmkvStore.putString(listKey, null)
    }

    /**
     * Stores the body and the shared member list as a pair; cachedLive offers the body, and
     * restoreFromCache reloads the list.
     */
    fun saveCache() {
        val cacheKey = String.format("KEY_BODY_FORMAT(%s-%s)", corpId, accountId)
        MmkvStore.putString(cacheKey, JsonUtils.toJson(conferenceBody))
        val listKey = String.format("KEY_LIST_FORMAT(%s-%s)", corpId, accountId)
        MmkvStore.putString(listKey, JsonUtils.toJson(RoomLiveData.members.value))
    }

    /**
     * Replaces the form with the draft and reloads the members. If the list is missing or
     * unreadable, the shared list becomes the empty memberList, not null.
     */
    fun restoreFromCache(body: MtConferenceBody) {
        conferenceBody = body
        bodyLive.value = body
        memberList.clear()
        try {
            val listKey = String.format("KEY_LIST_FORMAT(%s-%s)", corpId, accountId)
            val cached = MmkvStore.getString(listKey, null)
            if (!cached.isNullOrEmpty()) {
                val list = JsonUtils.fromJsonList(
                    cached, MemberListTypeToken()
                )
                if (list != null) {
                    memberList.addAll(list)
                }
            }
        } catch (e: Exception) {
        }
        RoomLiveData.members.value = memberList
    }

    /**
     * The conference is published before createdLive, so an observer reacting to creation can
     * already read conferenceLive.
     */
    private fun onCreateSuccess(conf: MtConference?) {
        clearCache()
        EventBus.getDefault().post(MtCreateEvent())
        conferenceLive.setValue(conf)
        createdLive.setValue(true)
    }

    fun onCorpMemberLimitAllowed(event: MtCorpExternalMemberLimitAllowEvent) {
        // Sets the flag to 1 whatever the event carries.
        conferenceBody.corp_external_member_limit = 1
        bodyLive.value = conferenceBody
    }

    fun onMemberLimitAllowed(event: MtExternalMemberLimitAllowEvent) {
        conferenceBody.external_member_limit = 1
        bodyLive.value = conferenceBody
    }

    fun clearMemberList() {
        RoomLiveData.members.value = null
    }

    /**
     * Edit and restart mode, or a call before applyConference, always return false. Otherwise any
     * field change shows up as a JSON difference.
     */
    fun isModified(): Boolean {
        if (editing) return false
        val original = originalBody ?: return false
        return JsonUtils.toJson(original) != JsonUtils.toJson(conferenceBody)
    }

    companion object {
        private fun onDurationSelected(
            viewModel: ReserveViewModel,
            index1: Int,
            index2: Int,
            index3: Int,
            v: View
        ) {
            // Only the first wheel index is used; it indexes durations directly.
            viewModel.conferenceBody.duration = viewModel.durations[index1].durationSeconds
            viewModel.bodyLive.setValue(viewModel.conferenceBody)
        }

        private fun bindDurationButtons(viewModel: ReserveViewModel, v: View) {
            v.findViewById<View>(R.id.tvCancel).setOnClickListener { btn: View ->
                onDurationCancel(viewModel, btn)
            }
            v.findViewById<View>(R.id.tvOk).setOnClickListener { btn: View ->
                onDurationConfirm(viewModel, btn)
            }
        }

        private fun onDurationCancel(viewModel: ReserveViewModel, v: View) {
            // Dropping the dialog means the next showDurationDialog builds a new one and sets its
            // picker data again.
            viewModel.durationDialog!!.dismiss()
            viewModel.durationDialog = null
        }

        private fun onDurationConfirm(viewModel: ReserveViewModel, v: View) {
            viewModel.durationDialog!!.dismiss()
            viewModel.durationDialog!!.returnData()
            viewModel.durationDialog = null
        }

        /**
         * Gives RoomOpenCallback access to the private onCreateSuccess.
         */
        fun notifyCreated(viewModel: ReserveViewModel, conference: MtConference?) {
            viewModel.onCreateSuccess(conference)
        }
    }
}
