/*
 * Abstract base for a bottom panel that holds its Context, the MediaController callback it reports
 * to, and a View slot filled from outside. Subclasses must supply createView, setOn and
 * setLoadingText, while every other hook, from show and hide to audio device changes, is an empty
 * default to override.
 */
package com.pellalio.vcs

import android.content.Context
import android.media.AudioDeviceInfo
import android.view.View

import androidx.core.util.Pair

import com.pellalio.vcs.util.audioRouter.AudioRouterManager

import java.util.HashMap

abstract class BaseBottomPanel(private val context: Context, val bottomCallback: MediaController) {
    /**
     * Null until setView runs; nothing here calls createView, so the owner must store its result.
     */
    private var view: View? = null

    fun getContext(): Context {
        return context
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun getView(): View? {
        return view
    }

    abstract fun createView(): View

    abstract fun setOn(on: Boolean)

    open fun setControlsEnabled(enabled: Boolean) {

    }

    open fun onShow() {

    }

    open fun onHide() {

    }

    open fun onResume() {

    }

    open fun setActive(active: Boolean) {

    }

    abstract fun setLoadingText(text: String, showLoadingView: Boolean)

    open fun onAudioDevicesChanged(audioOutputDeviceDict: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {

    }

    open fun onAudioOutputChanged(audioOutputDevice: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {

    }

    open fun onClose() {

    }

}
