package com.pellalio.vcs

/**
 * Both events carry the contact item whose edit-name or delete button was tapped.
 */
interface CallEventListener {

    fun onEdit(dto: ExternalContactItem)

    fun onDelete(dto: ExternalContactItem)
}
