/*
 * Callback contract that delivers a MemberItem2 to implementers through onEvent.
 */
package com.pellalio.vcs

interface ConfListener {
    fun onEvent(name: MemberItem2)
}
