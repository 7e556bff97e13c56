/*
 * Paged loader for one corporation's webinar invite logs, feeding a list screen through LiveData.
 * setCorpIdAndRefresh stores the corporation and reloads from page 0 with an empty nickname.
 * loadPage(false, …) asks for the page after pageNum. Replies append InviteLogItem rows to
 * itemList and add an EmptyItem when the list is still empty. They then publish the same list
 * instance, together with a has-more flag worked out from the running loaded count.
 */
package com.pellalio.vcs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtWebinarMemberInviteLogsData
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2

class WebinarInviteLogRefreshViewModel : ViewModel() {
    /**
     * Counts the rows received since the last reset, for comparison with the server total.
     */
    private var loadedCount = 0
    val itemsLiveData = MutableLiveData<List<BaseDto<*>>>()
    val hasMoreLiveData = MutableLiveData<Boolean>()
    val loadEndLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val itemList = mutableListOf<BaseDto<*>>()
    private var pageNum = 0
    private var corpId : String? = null

    fun setPageNum(value: Int) {
        pageNum = value
    }

    fun setCorpIdAndRefresh(id: String?) {
        corpId = id
        loadPage(true, "")
    }

    fun loadPage(reset: Boolean, inputNickName: String?) {
        // A reset always asks for page 0. Otherwise the request is for one past the last page that
        // loaded, so a page that failed is asked for again on the next call.
        val requestPage = if (reset) 0 else pageNum + 1
        loadingLiveData.value = true
        MeetingApi.getWebinarInviteLogs(corpId, inputNickName, requestPage,
            object : YsCallback<BaseResponse<MtWebinarMemberInviteLogsData>>() {
                override fun onNext(response: BaseResponse<MtWebinarMemberInviteLogsData>) {
                    loadEndLiveData.value = true
                    loadingLiveData.value = false
                    // Rows and counters are cleared only here, once the reply arrives, and this
                    // happens even when the reply failed.
                    if (reset) {
                        pageNum = 0
                        loadedCount = 0
                        itemList.clear()
                    } else if (response.succeed()) {
                        pageNum = requestPage
                    }
                    if (response.succeed()) {
                        val result = response.data.items
                        if (result != null) {
                            for (log in result) {
                                // Each row gets an empty string as its second argument, whatever
                                // nickname was sent.
                                itemList.add(InviteLogItem(log, ""))
                            }
                            loadedCount += result.size
                        }

                        if (itemList.isEmpty()) {
                            val dto = EmptyItem(null)
                            itemList.add(dto)
                        }
                        itemsLiveData.value = itemList
                        // With a total of 45 and 20 rows per page, the flag is true after 20 and
                        // 40 rows and false at 45.
                        hasMoreLiveData.value = loadedCount < response.data.total
                    } else {
                        ToastUtils2.showMessage(response.msg)
                        if (reset) {
                            itemList.add(EmptyItem(null))
                            itemsLiveData.value = itemList
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    loadEndLiveData.value = true
                    loadingLiveData.value = false
                    LoginErrorToaster.showLoginError(throwable)
                    // A failed reset leaves a single EmptyItem, while a failed next-page load
                    // keeps the list unchanged.
                    if (reset) {
                        loadedCount = 0
                        itemList.clear()
                        if (itemList.isEmpty()) {
                            val dto = EmptyItem(null)
                            itemList.add(dto)
                        }
                        itemsLiveData.value = itemList
                    }
                }
            })
    }
}
