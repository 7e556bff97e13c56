package com.pellalio.vcs

import com.ys7.ezm.ui.base.YsBaseDto

/**
 * Wraps an AccountSlot with the room id and a personal-conference flag. The invite text stays null
 * until it is set.
 */
class ConferenceInviteDto(
    account: AccountSlot,
    val roomId: String?,
    val isPersonalConf: Boolean
) :
    YsBaseDto<AccountSlot>(account) {

    var inviteText: String? = null
}
