package com.pellalio.vcs

import com.ys7.ezm.ui.base.YsBaseDto

/**
 * Wraps an Account with the room id and a personal-conference flag. The invite text stays null
 * until setInviteText is called.
 */
class ConferenceInviteDto(
    account: Account,
    private val roomId: String?,
    private val isPersonalConf: Boolean
) :
    YsBaseDto<Account>(account) {

    private var inviteText: String? = null

    fun getRoomId(): String? {
        return roomId
    }

    fun isPersonalConf(): Boolean {
        return isPersonalConf
    }

    fun setInviteText(inviteText: String?) {
        this.inviteText = inviteText
    }

    fun getInviteText() :String?{
        return inviteText
    }
}
