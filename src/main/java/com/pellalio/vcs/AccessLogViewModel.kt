/*
 * Loads webinar member access logs page by page into one shared list and publishes that list
 * through LiveData for a list view. loadPage calls MeetingApi.getWebinarAccessLogs, and its
 * callback either clears the list (refresh) or appends to it. Each record is wrapped in a
 * MemberAccessLogItem with the searched nick, and an EmptyItem placeholder is added when nothing
 * is left. The loading, loaded and hasMore values drive the screen's progress and paging state.
 */
package com.pellalio.vcs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtWebinarMemberAccessLogsData
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2

class AccessLogViewModel : ViewModel() {
    val accessLogs = MutableLiveData<MutableList<BaseDto<*>>>()
    val hasMore = MutableLiveData<Boolean>()
    val loaded = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    val logItems = mutableListOf<BaseDto<*>>()
    private var loadedCount = 0

    var pageIndex = 0

    var corpId: String? = null

    fun loadPage(refresh: Boolean, nick: String?) {
        // A refresh requests 0; otherwise it asks for pageIndex + 1, so after page 2 it requests
        // 3. pageIndex only moves in onNext, so a failed append asks for the same page again next
        // time.
        val nextStartRecord = if (refresh) 0 else pageIndex + 1
        loading.value = true
        MeetingApi.getWebinarAccessLogs(
            corpId, nick, nextStartRecord,
            object : YsCallback<BaseResponse<MtWebinarMemberAccessLogsData>>() {
                override fun onError(e: Throwable) {
                    loaded.value = true
                    loading.value = false
                    LoginErrorToaster.showLoginError(e)
                    // A failed refresh still empties the list and shows the placeholder, while a
                    // failed append leaves the current list as it is.
                    if (refresh) {
                        loadedCount = 0
                        logItems.clear()
                        if (logItems.isEmpty()) {
                            logItems.add(EmptyItem(null))
                        }
                        accessLogs.value = logItems
                    }
                }

                override fun onNext(t: BaseResponse<MtWebinarMemberAccessLogsData>) {
                    loaded.value = true
                    loading.value = false
                    if (refresh) {
                        loadedCount = 0
                        logItems.clear()
                        pageIndex = 0
                    } else {
                        pageIndex = nextStartRecord
                    }
                    if (t.succeed()) {
                        t.data.items?.let { items ->
                            items.forEach { logItems.add(MemberAccessLogItem(it, nick)) }
                            // loadedCount counts server records only, never the EmptyItem, so
                            // hasMore compares real records with total; for example, 20 loaded of
                            // 45 gives true.
                            loadedCount += items.size
                        }
                        if (logItems.isEmpty()) {
                            logItems.add(EmptyItem(null))
                        }
                        // The same logItems instance is posted each time, so observers receive one
                        // list that keeps being mutated.
                        accessLogs.value = logItems
                        hasMore.value = loadedCount < t.data!!.total
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            }
        )
    }
}
