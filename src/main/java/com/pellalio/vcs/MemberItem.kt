/*
 * Wraps a conference account as a list item. The constructor copies the account's device, network,
 * hand-raise, role, certification and area fields, and looks up member type, mobile and nickname
 * through AccountBrief by the account's stream id. Selection, nickname, alias and the live device
 * and role fields stay publicly writable so a list can update an item in place, while identity
 * fields change only inside the class.
 */
package com.pellalio.vcs

import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.ui.base.YsBaseDto

/**
 * 成员项数据类
 * 包含与会人员的状态信息
 */
class MemberItem(
    account: Models.Account,
    onMemberGustItemClickListener: ItemClickListener?,
) : YsBaseDto<Models.Account>(account) {

    var isSelected: Boolean = false

    var isOuterMember: Boolean = false // 是否是外部参会人
        private set

    var isInnerMember: Boolean = true // 是否是内部参会人
        private set

    var nickname: String? = null // 昵称

    var mobile: String? = null // 手机号
        private set

    var netLevel: Int = 0 // 网络状况

    var audioState: Models.DeviceState? = null // 音频设备状态

    var videoState: Models.DeviceState? = null // 视频设备状态

    var handUpStatus: Models.HandUpStatus? = null // 举手状态

    var role: Models.ConferenceRole? = null // 参会人角色

    var streamId: Int = 0 // 流id
        private set

    var certStatus: Int = 0 // 参会人认证状态
        private set

    var ipArea: String? = null // 参会人 IP 所属地区
        private set

    var alias: String? = null

    var listener: ItemClickListener? = null
        private set

    init {
        // Defaults to inner. Only a brief with a non-null member type can change the two flags, so
        // an unknown stream id leaves the member inner and not outer.
        isInnerMember = true
        val accountBrief: AccountBrief? = AccountBrief.getBrief(account.streamId)

        accountBrief?.memberType?.let { memberType ->
            isOuterMember = AccountExtendInfo.isOuterMember(memberType)
            // Only member type 0 counts as inner, while outer is decided separately by
            // AccountExtendInfo, so the two flags are not forced to be opposites.
            isInnerMember = memberType == 0
        }

        accountBrief?.let {
            mobile = it.mobile
        }

        // streamId must be assigned before loadNickname runs below, because the nickname lookup
        // uses it; at its default of 0 the lookup would use the wrong id.
        streamId = account.streamId
        audioState = account.audioState
        videoState = account.videoState
        netLevel = account.netLevel
        handUpStatus = account.hus
        role = account.role
        certStatus = account.certStatus
        ipArea = account.ipArea
        nickname = loadNickname()
        listener = onMemberGustItemClickListener
    }

    fun isHost(): Boolean {
        return role == Models.ConferenceRole.CR_Host
    }

    fun isUnionHost(): Boolean {
        return role == Models.ConferenceRole.CR_UnionHost
    }

    /**
     * Re-reads the nickname from AccountBrief for the current stream id, caches it in nickname and
     * returns it, so callers can refresh it after the brief changes.
     */
    fun loadNickname(): String? {
        nickname = AccountBrief.getNickname(streamId)
        return nickname
    }
}
