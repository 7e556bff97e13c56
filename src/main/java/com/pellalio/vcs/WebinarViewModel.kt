/*
 * Each method forwards to one MeetingDetailViewModel that this class creates itself, and the
 * LiveData getters return that model's LiveData under shorter names.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceLog

/**
 * 网络研讨会详情页（WebinarDetailActivity）的 ViewModel：详情的加载、进入、复制、成员列表与录像
 * 都与普通会议详情相同，交给 MeetingDetailViewModel 完成。
 */
class WebinarViewModel : ViewModel() {

    /**
     * Created with its constructor, one per WebinarViewModel; every method below works on this
     * same instance.
     */
    private val detail = MeetingDetailViewModel()

    fun load(conf: MtConference?, confLog: MtConferenceLog?, mode: Int) {
        detail.updateConference(conf, confLog)
    }

    fun conference(): LiveData<MtConference> = detail.conferenceLiveData

    fun loading(): LiveData<Boolean> = detail.loadingLiveData

    /**
     * Backed by cancelSuccessLiveData, so it reports the inner model's cancel result under another
     * name.
     */
    fun finished(): LiveData<Boolean> = detail.cancelSuccessLiveData

    fun refresh() = detail.refreshConference()

    fun recordCount(): Int = detail.getRecordFileCount()

    fun showMore(ctx: Context) = detail.showMoreDialog(ctx)

    /**
     * memberType and the launcher are passed through unchanged; any result comes back to the
     * caller's launcher.
     */
    fun openMemberList(ctx: Context, memberType: Int, launcher: ActivityResultLauncher<Intent>) =
        detail.openMemberInviterList(ctx, memberType, launcher)

    fun openRecord(ctx: Context) = detail.openRecord(ctx)

    fun enter(ctx: Context) = detail.joinMeeting(ctx)

    fun copyLink(activity: Activity) = detail.copyInvitation(activity)

    fun copyId() = detail.copyMeetingId()
}
