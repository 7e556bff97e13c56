/*
 * Receives a selection of either a CorporationItem3 entry or an MtCorporation.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation

interface CorporationListener2 {
    fun onDtoSelected(dto: CorporationItem3)
    fun onCorporationSelected(org: MtCorporation)
}
