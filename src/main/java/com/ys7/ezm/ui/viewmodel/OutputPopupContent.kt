/*
 * Fills the popup that routes call audio to the speaker, the earpiece or, when allowed, a
 * Bluetooth headset. initContentView binds the same view twice: the view model writes its labels
 * through PopupChooseOutputBinding, and this class attaches row clicks through
 * TransformersTipBinding. Each click asks the view model's callSession to switch the audio router,
 * then dismisses the popup held in viewModel.outputPopup. The Bluetooth row and its divider appear
 * only when showBluetooth is true.
 */
package com.ys7.ezm.ui.viewmodel

import android.view.View
import com.pellalio.vcs.BasePopupWindow
import com.pellalio.vcs.PopupChooseOutputBinding
import com.pellalio.vcs.TransformersTipBinding
import com.pellalio.vcs.util.audioRouter.AudioRouterManager

/**
 * 通话输出设备切换弹窗内容。
 */
class OutputPopupContent internal constructor(
    contentView: View,
    private val viewModel: MediaCallViewModel,
    private val showBluetooth: Boolean,
    height: Int,
) : BasePopupWindow(contentView, height) {
    override fun initContentView(contentView: View) {
        val binding = TransformersTipBinding.bind(contentView)
        // Labels are filled before any listener is attached, so the rows show their current text
        // when the popup opens.
        viewModel.updateOutputLabels(PopupChooseOutputBinding.bind(contentView))
        binding.llTypeSpeaker.setOnClickListener { _ ->
            viewModel.callSession?.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.SPEAKER)
            // Dismissal goes through the view model's outputPopup reference, not this instance; if
            // that reference is null the popup stays open.
            viewModel.outputPopup?.dismissPopup()
        }

        binding.llTypeEarphone.setOnClickListener { _ ->
            viewModel.callSession?.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.EARPIECE)
            viewModel.outputPopup?.dismissPopup()
        }
        // When hidden, the Bluetooth row gets no click listener, and GONE also drops divider
        // viewLine2 from the layout.
        if (showBluetooth) {
            binding.viewLine2.setVisibility(View.VISIBLE)
            binding.llTypeBluetooth.setVisibility(View.VISIBLE)
            binding.llTypeBluetooth.setOnClickListener { _ ->
                viewModel.callSession?.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET)
                viewModel.outputPopup?.dismissPopup()
            }
        } else {
            binding.viewLine2.setVisibility(View.GONE)
            binding.llTypeBluetooth.setVisibility(View.GONE)
        }
    }
}
