/*
 * Callback invoked with a selected CorpOrgDto.
 */
package com.pellalio.vcs

interface SelectionCallback {
    fun onSelected(dto: CorpOrgDto)
}
