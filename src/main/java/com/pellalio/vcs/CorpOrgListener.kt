/*
 * Listener reporting either a selected organization row or the organization itself.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationOrg

interface CorpOrgListener {
    fun onDtoSelected(dto: CorporationOrgDto)

    fun onOrgSelected(org: MtCorporationOrg)
}
