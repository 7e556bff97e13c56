package com.pellalio.vcs

/**
 * Lets the host switch off the media call's float window shown when the app goes to the
 * background. It is on unless disabled.
 */
object FloatWindowPolicy {
    @Volatile
    private var disabled = false

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    fun isDisabled(): Boolean = disabled
}
