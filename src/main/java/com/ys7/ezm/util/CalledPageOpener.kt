/*
 * Decides whether an incoming call request should open the called page. openCalledPage first drops
 * a request whose roomNo and callId match the cached entry. It opens the page at once when flag is
 * "no_query" or scene is set to anything but "-1" or "-2". Otherwise it asks
 * MeetingApi.getCallInfo, and QueryCallShowCallback calls startCalledPage back. startCalledPage
 * reports the Receiver_Called step and hands a CalledPageTask to
 * MeetingCopyUtil.checkEnterRoomDoubleClick. calledCache is shared with CalledPageTask, which
 * writes to it, while isRecentlyCalled reads its time stamp for the one-minute window.
 */
package com.ys7.ezm.util

import android.util.LruCache
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Logger
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.api.MeetingApi

/**
 * 来电弹窗管理
 */
object CalledPageOpener {
    /**
     * 会议号 -> (callId, 呼叫时间)，用于过滤短时间内重复的呼叫
     */
    val calledCache = LruCache<String, Pair<String, Long>>(10)

    /**
     * @param params mapOf(roomNo, nickname?, nicknameEn?, portrait?, callingType?, callId?, flag?, scene?, password?）
     */
    fun openCalledPage(params: Map<String, String?>, callback: EzmCallback?) {
        val roomNo = params["roomNo"]
        val callId = params["callId"]
        //同一会议号且callId相同，直接返回
        val pair = roomNo?.let { calledCache[it] }
        // A null roomNo skips this check. A null callId never matches, because only non-null
        // callIds are cached. A different callId goes on: with cache "123" -> ("a", t), callId "b"
        // is not dropped.
        if (pair != null && pair.first == callId) {
            Logger.d("openCalledPage===roomNo:${roomNo} callId:${callId} 已存在此次呼叫，直接返回")
            return
        }
        // "no_query" skips both the scene test and the server query, and it is passed on to the
        // task as noQuery.
        val noQuery = params["flag"] == "no_query"
        if (noQuery) {
            Logger.d("openCalledPage===不查询===")
            startCalledPage(params, callback)
            return
        }
        //不需要查询
        val scene = params["scene"]
        // A missing scene, "-1" or "-2" needs the query; any other value, e.g. "0", opens the page
        // directly.
        if (scene != null && scene != "-1" && scene != "-2") {
            startCalledPage(params, callback)
            return
        }
        Logger.d("openCalledPage===[需要查询是否有呼叫]scene:${scene}")
        //查询是否有呼叫
        MeetingApi.getCallInfo(QueryCallShowCallback(params, callback, roomNo))
    }

    /**
     * Reads every value from the raw map again, since both callers pass it unchanged. A missing
     * callingType becomes 0.
     */
    internal fun startCalledPage(params: Map<String, String?>, callback: EzmCallback?) {
        try {
            val roomNo = params["roomNo"]
            val callId = params["callId"]
            val nickname = params["nickname"]
            val nicknameEn = params["nicknameEn"]
            val portrait = params["portrait"]
            val password = params["password"]
            val callingType = params["callingType"]?.toInt() ?: 0
            val scene = params["scene"]
            val noQuery = params["flag"] == "no_query"
            // An empty or missing roomNo returns without calling the callback at all.
            if (roomNo.isNullOrEmpty()) {
                Logger.d("openCalledPage===nickname:${nickname} callingType:${callingType} scene:${scene}[roomNo为空，返回]")
                return
            }
            Logger.d("openCalledPage===roomNo:${roomNo} nickname:${nickname} callingType:${callingType} scene:${scene}")
            // Receiver_Called is reported before the task's busy and duplicate checks run.
            EzmHelper.getInstance().accountId.apply {
                CallStatusReporter.Builder().setCalledAccountWithDevice(this).setRoomNo(roomNo).setStep(CallStatusReporter.CallStep.Receiver_Called.getStep()).build().sendCallStatus()
            }
            MeetingCopyUtil.checkEnterRoomDoubleClick(CalledPageTask(roomNo, callId, password, callingType, noQuery, callback, nickname, nicknameEn, portrait))
        } catch (e: Exception) {
            // Any exception, e.g. a non-numeric callingType failing toInt(), is reported with code
            // "1002" and its message.
            callback?.onError("1002", e.message)
        }
    }

    /**
     * 1分钟内同一个会议号不响应
     */
    internal fun isRecentlyCalled(roomNo: String?): Boolean {
        val pair = calledCache[roomNo]
        //当前时间 - 呼叫时间< 1分钟内
        return pair?.second != null && System.currentTimeMillis() - pair.second!! < 60 * 1_000L
    }
}
