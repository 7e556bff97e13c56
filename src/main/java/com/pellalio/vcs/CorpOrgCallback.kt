/*
 * Callback through which a chosen corporation organization is handed back.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationOrg

interface CorpOrgCallback {
    fun onOrgSelected(org: MtCorporationOrg)
}
