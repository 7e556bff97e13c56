/*
 * Callback contract that delivers a CorporationDto to implementers through onEvent.
 */
package com.pellalio.vcs

interface RoomListener {
    fun onEvent(name: CorporationDto)
}
