package com.pellalio.vcs

/**
 * Both events carry the contact item for the call concerned.
 */
interface CallEventListener {

    fun onCallStarted(dto: ExternalContactItem)

    fun onCallEnded(dto: ExternalContactItem)
}
