/*
 * Shows a single-choice dialog with two call-target entries, typed 1 and 2, titled from
 * ys_mt_room_call_title. setupViews builds the entries, and getItems hands that same list to
 * BaseChoiceDialog. Tapping an entry runs choiceCallback, which updates the selection, forwards
 * the bean to the CallTargetListener and closes the dialog.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 用于选择呼叫身份：嘉宾或观众
 */
class CallTargetDialog(override val ctx: Context, val listener: CallTargetListener) : BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * Both entries share this callback. The listener gets the chosen bean before dismiss runs, so
     * it can still read the type (1 or 2) while the dialog is open.
     */
    private var choiceCallback: ChoiceListener = object : ChoiceListener {
        override fun onChoose(bean: ChoiceBean) {
            updateSelection(bean)
            listener?.onChoice(bean)
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        items.add(
            ChoiceDto(
                ChoiceBean(
                    ctx.getString(R.string.ys_mt_room_call_target_guest),
                    1,
                    false
                ), choiceCallback
            )
        )
        items.add(
            ChoiceDto(
                ChoiceBean(
                    ctx.getString(R.string.ys_mt_room_call_target_audience),
                    2,
                    false
                ), choiceCallback
            )
        )
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text =
            ctx.getString(R.string.ys_mt_room_call_title)
    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface CallTargetListener {
        fun onChoice(bean: ChoiceBean)
    }
}
