package com.pellalio.vcs

import androidx.appcompat.widget.AppCompatCheckBox
import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * Read-only member row of the external member chooser (ExtMemberChooseHolder): isPrimary is the
 * checked state shown, isVisible says whether the row can be toggled, and owner decides the new
 * state when the row or its box is tapped.
 */
class ItemDto(account: MtCorporationAccount, val owner: Owner) : BaseDto<MtCorporationAccount>(account) {
    var isPrimary: Boolean = false
    var isVisible: Boolean = true

    interface Owner {
        fun onItemChecked(dto: ItemDto, checkBox: AppCompatCheckBox)
    }
}
