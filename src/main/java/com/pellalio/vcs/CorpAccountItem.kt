/*
 * List item for a corporation account; it starts with no account, and its owner, visible and
 * primary fields are fixed at null or false.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorpAccountItem protected constructor() : BaseDto<MtCorporationAccount?>(null) {
    val owner: CheckBoxListener? = null
    val visible: Boolean = false
    val primary: Boolean = false
}
