/*
 * Paged, nickname-searchable loader for a corporation's webinar invite logs, publishing rows, a
 * has-more flag, a loading flag and an end-of-load flag through LiveData. setCorpId is meant to be
 * called before loadPage, because every request sends the stored corpId, which is otherwise null.
 * loadPage(true, …) starts over at page 0, and loadPage(false, …) asks for pageNum + 1. Each reply
 * appends InviteLogItem rows that carry the searched nickname, and the same itemList instance is
 * published every time.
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

class WebinarInviteLogViewModel : ViewModel() {
    private var pageNum = 0
    /**
     * Counts the rows received since the last reset; it is compared with the server total to
     * decide hasMore.
     */
    private var loadedCount = 0
    private var corpId : String? = null
    val itemsLiveData = MutableLiveData<List<BaseDto<*>>>()
    val hasMoreLiveData = MutableLiveData<Boolean>()
    val loadEndLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val itemList = mutableListOf<BaseDto<*>>()

    fun setPageNum(value: Int) {
        pageNum = value
    }

    fun setCorpId(id: String?) {
        corpId = id
    }

    fun loadPage(reset: Boolean, inputNickName: String?) {
        // Page numbers start at 0. After pages 0 and 1 have loaded, pageNum is 1, so the next
        // non-reset call asks for page 2.
        val requestPage = if (reset) 0 else pageNum + 1
        loadingLiveData.value = true
        MeetingApi.getWebinarInviteLogs(corpId, inputNickName, requestPage,
            object : YsCallback<BaseResponse<MtWebinarMemberInviteLogsData>>() {
                override fun onNext(response: BaseResponse<MtWebinarMemberInviteLogsData>) {
                    loadingLiveData.value = false
                    loadEndLiveData.value = true
                    // State is cleared only when the reply arrives, so old rows stay visible while
                    // a reset is in flight. pageNum advances here only when the response
                    // succeeds.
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
                                // The nickname sent with the request travels with each row.
                                itemList.add(InviteLogItem(log, inputNickName))
                            }
                            loadedCount += result.size
                        }

                        // When no rows exist after a successful reply, a single EmptyItem is added
                        // so the list always has a placeholder to show.
                        if (itemList.isEmpty()) {
                            val dto = EmptyItem(null)
                            itemList.add(dto)
                        }
                        itemsLiveData.value = itemList
                        // Take a total of 45 with 20 rows per page: a loadedCount of 20 or 40
                        // gives true, and 45 gives false.
                        hasMoreLiveData.value = loadedCount < response.data.total
                    } else {
                        ToastUtils2.showMessage(response.msg)
                        // A failed reply shows the server message. On a reset it leaves only an
                        // EmptyItem; otherwise the rows stay and pageNum stays the same, so the
                        // page can be asked for again.
                        if (reset) {
                            itemList.add(EmptyItem(null))
                            itemsLiveData.value = itemList
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    loadingLiveData.value = false
                    loadEndLiveData.value = true
                    LoginErrorToaster.showLoginError(throwable)
                    // A transport error replaces the list with one EmptyItem only for a reset. An
                    // error on a next-page load changes nothing but the two flags.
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
