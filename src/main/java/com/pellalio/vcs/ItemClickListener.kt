/*
 * Callback for a tap on a MemberItem at its list position.
 */
package com.pellalio.vcs

interface ItemClickListener {
    fun onItemClick(dto: MemberItem, position: Int)
}
