package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 企业组织item
 */
class CorpOrgDto(t: MtCorporationOrg, val listener: SelectionCallback) : BaseDto<MtCorporationOrg>(t)
