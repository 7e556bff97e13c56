/*
 * Shows a popup of share options sized to its measured content. Each option click dismisses the
 * popup first and then calls one method on the ShareActionListener given at construction. The
 * image and whiteboard options are shown only when the room strategy enables the whiteboard; the
 * screen option's visibility is left to the layout.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.ys7.ezm.R
import com.ys7.ezm.strategy.RoomController

/**
 * 分享选项弹窗
 */
class ShareDialog(
    private val context: Context,
    private val listener: ShareActionListener
) : PopupWindow() {
    private val binding: MediaOptionsBinding

    interface ShareActionListener {
        fun onFirstAction()
        fun onSecondAction()
        fun onThirdAction()
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.ys_mt_dialog_share, null)
        binding = MediaOptionsBinding.bind(view)

        // 根据白板功能开关控制相关分享选项的显示
        val roomStrategy = RoomController.getInstance().roomStrategy
        if (roomStrategy.enableWhiteBoard()) {
            binding.imageCard.visibility = View.VISIBLE
            binding.whiteboardCard.visibility = View.VISIBLE
        } else {
            binding.imageCard.visibility = View.GONE
            binding.whiteboardCard.visibility = View.GONE
        }

        // The image option reports onSecondAction, the screen option onFirstAction and the
        // whiteboard option onThirdAction.
        binding.imageCard.setOnClickListener { v -> onWhiteboardClick(v) }

        binding.screenCard.setOnClickListener { v -> onFirstOptionClick(v) }

        binding.whiteboardCard.setOnClickListener { v -> onSecondOptionClick(v) }

        // 点击关闭弹窗
        binding.contentLayout.setOnClickListener { v -> onCancelClick(v) }

        setContentView(view)
        setOutsideTouchable(true)
        setFocusable(true)

        // Measuring with 0 (MeasureSpec.UNSPECIFIED) gives the content's natural size. This runs
        // after the whiteboard visibility is set, so GONE options take no space in the popup.
        view.measure(0, 0)
        val height = view.measuredHeight
        setWidth(view.measuredWidth)
        setHeight(height)
    }

    /**
     * imageCard 点击
     */
    private fun onWhiteboardClick(v: View?) {
        dismiss()
        listener.onSecondAction()
    }

    /**
     * screenCard 点击
     */
    private fun onFirstOptionClick(v: View?) {
        dismiss()
        listener.onFirstAction()
    }

    /**
     * whiteboardCard 点击
     */
    private fun onSecondOptionClick(v: View?) {
        dismiss()
        listener.onThirdAction()
    }

    /**
     * Tapping the background only closes the popup and reports nothing to the listener.
     */
    private fun onCancelClick(v: View?) {
        dismiss()
    }
}
