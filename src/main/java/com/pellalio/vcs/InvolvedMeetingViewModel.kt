/*
 * Holds the paged list of meetings the user takes part in, for a screen to observe. Both reload
 * and loadMore go through fetchPage, which appends results to sourceMutableList and publishes that
 * list in listData, and hasMore tells whether more pages remain. When the user is not logged in or
 * has no corp id, and when the first page comes back empty or its request errors, the list holds a
 * single VoidDataDto placeholder. removeConference deletes one entry locally and reports its index
 * through removedPosition.
 */
package com.pellalio.vcs

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtInvolvedResponseData
import com.ys7.ezm.http.response.MtLoginResponseData
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.util.ToastUtils2
import java.util.Calendar

/**
 *  该类的描述: 我参与的会议
 */
class InvolvedMeetingViewModel : ViewModel() {
    /**
     * Offset of the last page fetched successfully; loadMore asks for pageOffset + 20, e.g. 0 → 20
     * → 40, and a failed page leaves it unchanged, so the next call asks for the same offset.
     */
    private var pageOffset = 0
    /**
     * Count of items received since the last reload, compared with the server total to set
     * hasMore.
     */
    private var loadedCount = 0

    private var maxItemWidth = 0
    private var initialized = false

    // 当前列表数据
    val listData = MutableLiveData<List<YsBaseDto<*>>>(ArrayList())

    // 被移除数据项的位置索引
    val removedPosition = MutableLiveData<Int>()

    // 列表源数据。 加载更多、或移除某项时更新这份源数据，再赋值给 listData
    private val sourceMutableList = mutableListOf<YsBaseDto<*>>()
    // 会议接口 是否有下一页
    val hasMore = MutableLiveData(false)

    private val loading = MutableLiveData(false)
    // 请求结束时置为 true
    val emptyState = MutableLiveData(false)

    fun initialize() {
        // Width available to each item: the screen width less 132 dp, passed to every
        // ConferencePositionDto.
        maxItemWidth = UiUtils.getScreenWidth(EzmSDK.getContext()) - UiUtils.dpToPx(EzmSDK.getContext(), 132f)

        // 首次进入，如果已登录，则拉取一次用户信息
        if (EzmSDK.isLogin()) {
            initialized = true
            fetchAccountData()
        }
        this.reload()
    }

    /**
     * Reloads on the first resume that finds a login initialize did not see, and on every resume
     * while logged out; once initialized and logged in, it does not reload here.
     */
    fun onResume() {
        // 首次检测到已登录时，刷新一次列表
        if (!initialized && EzmSDK.isLogin()) {
            initialized = true
            reload()
        } else if (!EzmSDK.isLogin()) {
            // 未登录时也刷新，以显示空数据
            reload()
        }
    }

    // 刷新请求第一页数据
    fun reload() {
        fetchPage(true)
    }

    // 加载更多，请求下一页数据
    fun loadMore() {
        fetchPage(false)
    }

    /**
     * 拉取会议数据
     * @param isReload 刷新第一页时为 true ；加载更多时为 false
     */
    private fun fetchPage(isReload: Boolean) {
        // 未登录或 corp.id 为空时，直接回调空数据，不进入请求
        if (!EzmSDK.isLogin() || TextUtils.isEmpty(EzmHelper.getInstance().getAccountData().corp.id)) {
            sourceMutableList.clear()
            sourceMutableList.add(VoidDataDto(null))
            // listData receives the same list object as sourceMutableList, so later edits to the
            // source show through it.
            listData.value = sourceMutableList
            emptyState.value = true

            return
        }
        val dx = if (isReload) 0 else pageOffset + 20

        MeetingApi.getInvolvedMeetings(EzmHelper.getInstance().getAccountData().corp.id, dx, 20, object : YsCallback<BaseResponse<MtInvolvedResponseData>>() {

            override fun onError(e: Throwable) {
                emptyState.value = true
                LoginErrorToaster.showLoginError(e)
                // Only a failed first page resets the list; a failed loadMore keeps what is
                // already shown.
                if (isReload) {
                    loadedCount = 0
                    sourceMutableList.clear()
                    sourceMutableList.add(VoidDataDto(null))
                    listData.value = sourceMutableList
                }
            }

            override fun onNext(t: BaseResponse<MtInvolvedResponseData>) {
                emptyState.value = true
                if (t.succeed()) {
                    if (isReload) {
                        loadedCount = 0
                        sourceMutableList.clear()
                    }
                    pageOffset = dx
                    val list = t.data?.items
                    if (list != null && list.isNotEmpty()) {
                        loadedCount += list.size
                        list.forEachIndexed { _: Int, bean: MtConference ->
                            Calendar.getInstance().timeInMillis = bean.begin_time * 1000L
                            sourceMutableList.add(ConferencePositionDto(bean, maxItemWidth))
                        }
                    } else {
                        if (isReload) {
                            sourceMutableList.add(VoidDataDto(null))
                        }
                    }
                    listData.value = sourceMutableList
                    // E.g. a total of 45 with pages of 20, 20 and 5: loadedCount reaches 45 and
                    // hasMore turns false.
                    hasMore.value = loadedCount < t.data.total
                } else {
                    ToastUtils2.showMessage(t.msg)
                }
            }
        })
    }

    /**
     * 获取用户信息并保存
     */
    fun fetchAccountData() {
        MeetingApi.getAccountInfo(MtLoginCallback())
    }

    /**
     * 移除某个会议项
     */
    fun removeConference(roomNo: String) {
        for ((index, item) in sourceMutableList.withIndex()) {
            if (item is ConferencePositionDto && item.data.room.no == roomNo) {
                sourceMutableList.removeAt(index)
                removedPosition.value = index
                // Stops after the first match, because going on with the iteration over a list
                // that was just modified would throw ConcurrentModificationException.
                break
            }
        }
        // An unmatched roomNo changes nothing and sets no removedPosition.
        if (sourceMutableList.size == 0) {
            sourceMutableList.add(VoidDataDto(null))
            listData.value = sourceMutableList
        }
    }

    class MtLoginCallback : YsCallback<BaseResponse<MtLoginResponseData>>() {
        override fun onNext(t: BaseResponse<MtLoginResponseData>) {
            // Stores the response only when it succeeded and carries an account.
            if (t.succeed() && t.data.account != null) {
                EzmHelper.getInstance().mtAccountData = t.data
            }
        }
    }
}
