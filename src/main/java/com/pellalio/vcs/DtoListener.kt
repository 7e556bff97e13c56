/*
 * Callback that receives the CorporationAccountItem a user selects.
 */
package com.pellalio.vcs

interface DtoListener {
    fun onSelect(dto: CorporationAccountItem)
}
