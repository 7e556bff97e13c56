/*
 * Loads a corporation's webinar member access logs page by page and turns them into list rows
 * exposed through LiveData. startLoad stores the corp id and fetches page 0. loadPage asks for
 * page 0 on refresh, or otherwise for the page after pageIndex. Its callback either rebuilds or
 * appends to the shared dataList and then posts it. pageIndex and loadedCount track progress so
 * that hasMoreLiveData can compare the rows received with the server's total.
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

class AccessLogViewModel2 : ViewModel() {
    private var corpId: String? = null
    var pageIndex = 0
    /**
     * Number of log items received since the last refresh, compared with the server total to
     * decide whether more pages remain.
     */
    private var loadedCount = 0

    val itemsLiveData = MutableLiveData<List<BaseDto<*>>?>()
    val hasMoreLiveData = MutableLiveData<Boolean?>()
    val completedLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * The same list instance is mutated in place and posted to itemsLiveData after each load.
     */
    val dataList: MutableList<BaseDto<*>> = mutableListOf<BaseDto<*>>()

    fun startLoad(corpId: String?) {
        this.corpId = corpId
        loadPage(true, "")
    }

    fun loadPage(refresh: Boolean, nickname: String?) {
        // For example, pageIndex 2 without refresh requests page 3. pageIndex only moves forward
        // in onNext, so a page that errors is requested again with the same index.
        val index = if (refresh) 0 else (pageIndex + 1)
        loadingLiveData.value = true
        MeetingApi.getWebinarAccessLogs(corpId, nickname, index,
            object : YsCallback<BaseResponse<MtWebinarMemberAccessLogsData?>>() {
                override fun onError(e: Throwable) {
                    completedLiveData.value = true
                    loadingLiveData.value = false
                    LoginErrorToaster.showLoginError(e)
                    // A failed refresh resets the list to a single empty placeholder, while a
                    // failed next-page load leaves the rows already shown untouched.
                    if (refresh) {
                        loadedCount = 0
                        dataList.clear()
                        if (dataList.isEmpty()) {
                            dataList.add(EmptyItem(null))
                        }
                        itemsLiveData.value = dataList
                    }
                }

                override fun onNext(t: BaseResponse<MtWebinarMemberAccessLogsData?>) {
                    completedLiveData.setValue(true)
                    loadingLiveData.value = false
                    // A refresh discards earlier rows and counts before the new page is appended,
                    // so the list never mixes old and new results.
                    if (refresh) {
                        loadedCount = 0
                        dataList.clear()
                        pageIndex = 0
                    } else {
                        pageIndex = index
                    }
                    if (t.succeed()) {
                        val list = t.data!!.items
                        if (list != null) {
                            for (item in list) {
                                dataList.add(MemberAccessLogItem(item, nickname ?: ""))
                            }
                            loadedCount += list.size
                        }
                        // The empty placeholder is added only when no rows exist at all after this
                        // page.
                        if (dataList.isEmpty()) {
                            dataList.add(EmptyItem(null))
                        }
                        itemsLiveData.setValue(dataList)
                        // For example, with a total of 45 and two pages of 20 loaded, 40 < 45
                        // gives true, and after the last 5 rows 45 < 45 gives false.
                        hasMoreLiveData.setValue(loadedCount < t.data!!.total)
                    } else {
                        // On a non-success code the server message is shown, and neither
                        // itemsLiveData nor hasMoreLiveData is posted.
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
    }
}
