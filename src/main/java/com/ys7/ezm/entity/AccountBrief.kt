/*
 * Keeps a process-wide cache of account summaries keyed by streamId and gives each one a masked
 * display nickname that depends on who is viewing. putBrief builds and fills a fresh entry,
 * replacing any earlier one for the same stream. Masking reads the companion flags myMemberType,
 * isSelfHostOrUnionHost and sensitiveState, and each entry caches its result behind flag, so
 * resetAll must run after those flags change for getNickname to reflect them.
 */
package com.ys7.ezm.entity

import com.pellalio.vcs.LocaleHelper
import com.pellalio.vcs.Models
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class AccountBrief(){
    companion object {
        /**
         * Evaluated once when the companion is first loaded, so a later locale change does not
         * alter it.
         */
        val isEN = LocaleHelper.getLocale() == Locale.ENGLISH
        //我的会员类型
        var myMemberType = AccountExtendInfo.ROLE_INTERNAL
        var isSelfHostOrUnionHost = false
        var sensitiveState = true //是否开启敏感信息处理
        private val briefMap: ConcurrentHashMap<Int, AccountBrief> = ConcurrentHashMap()

        fun putBrief(account: Models.Account) {
            val brief = AccountBrief()
            brief.update(account)
            briefMap[account.streamId] = brief
        }

        fun removeBrief(streamId: Int) {
            briefMap.remove(streamId)
        }

        /**
         * Clears every cached masked nickname so the next read recomputes it against the current
         * viewer flags; the entries stay in the map.
         */
        fun resetAll() {
            for (entry in briefMap.entries) {
                entry.value.reset()
            }
        }

        fun clear() {
            briefMap.clear()
        }

        fun getBrief(streamId: Int): AccountBrief? {
            return briefMap[streamId]
        }

        fun getMobile(streamId: Int): String {
            return briefMap[streamId]?.mobile ?: ""
        }

        /**
         * Computes and caches the masked nickname on first use; returns an empty string when no
         * entry exists for the stream.
         */
        fun getNickname(streamId: Int): String {
            return briefMap[streamId]?.getNicknameSensitive() ?: ""
        }

        fun getNicknameOrg(streamId: Int): String {
            return briefMap[streamId]?.nicknameOrg ?: ""
        }
    }

    var account: Models.Account? = null
    var nicknameOrg: String? = null
    private var nicknameSensitive: String? = null
    var mobile: String? = null
    var memberType: Int? = AccountExtendInfo.ROLE_INTERNAL
    var isRed = false
    var flag = false

    /**
     * memberType becomes null and isRed false when parseExtendInfo yields null; flag is cleared
     * before the last step so masking runs fresh and caches again.
     */
    fun update(account: Models.Account) {
        this.account = account
        nicknameOrg = RoomPresenterUtil.getDisplayNickname(account)
        mobile = account.mobile
        RoomPresenterUtil.parseExtendInfo(account).apply {
            memberType = this?.member_type
            isRed = this?.net_type == 1
        }
        flag = false
        nicknameSensitive = if (account.id == EzmHelper.getInstance().accountData.account.id) nicknameOrg else getNicknameSensitive()
    }

    fun reset() {
        flag = false
        nicknameSensitive = null
    }

    fun getNicknameSensitive(): String? {
        if (flag) {
            return nicknameSensitive
        } else {
            flag = true
        }
        if (account != null){
            if (account?.id == EzmHelper.getInstance().accountData.account.id){
                nicknameSensitive = nicknameOrg
                return nicknameSensitive
            }
        }
        // Hosts, or disabled sensitivity handling, see the full name.
        if (isSelfHostOrUnionHost || !sensitiveState){
            nicknameSensitive = nicknameOrg
            return nicknameSensitive
        }
        // Outer viewers see a shortened name: in English, names over 8 characters keep 8 plus "**"
        // ("Alexander" gives "Alexande**") and shorter ones keep only the first character ("Bob"
        // gives "B"); otherwise it is the first character plus "**" ("张三丰" gives "张**").
        when(myMemberType){
            AccountExtendInfo.ROLE_EXTERNAL, AccountExtendInfo.ROLE_TOUR -> nicknameSensitive =
                if (isEN) {
                    val nicknameLength = nicknameOrg?.length
                    if (nicknameLength != null && nicknameLength > 8) {
                        nicknameOrg?.subSequence(0, 8).toString() + "**"
                    } else {
                        nicknameOrg?.take(1) ?: ""
                    }
                } else {
                    (nicknameOrg?.take(1) ?: "") + "**"
                }
            AccountExtendInfo.ROLE_INTERNAL, AccountExtendInfo.ROLE_CORP_EXTERNAL -> nicknameSensitive = nicknameOrg
        }
        return nicknameSensitive
    }
}
