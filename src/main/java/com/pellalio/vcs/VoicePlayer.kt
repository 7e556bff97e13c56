package com.pellalio.vcs

import android.media.MediaPlayer

/**
 * Player of the call-out tone. The volume (0-100) applies to the player; stop() ends and frees it.
 */
class VoicePlayer {

    private var player: MediaPlayer? = null

    var volume: Int = 100
        set(value) {
            field = value
            player?.setVolume(value / 100f, value / 100f)
        }

    fun stop() {
        player?.stop()
        player?.release()
        player = null
    }
}
