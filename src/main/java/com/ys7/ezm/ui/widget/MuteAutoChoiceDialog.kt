/*
 * Builds a three-option choice dialog on the BaseChoiceDialog base. setupViews fills the item
 * list, which the base reads through getItems, and every option shares one callback. Choosing an
 * option marks it selected, hands the chosen bean to the caller's listener and then closes the
 * dialog.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 入会静音设置：0 关闭、1 开启、2 超过人数自动静音；muteType 为当前值（预选）。
 */
class MuteAutoChoiceDialog(override val ctx: Context, val listener: MuteAutoChoiceListener, private val muteType: Int?, private val titleRes: Int) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * One callback object serves all three rows; the bean's number tells the rows apart.
     */
    private var choiceCallback: ChoiceListener = object : ChoiceListener {
        override fun onChoose(bean: ChoiceBean) {
            updateSelection(bean)
            listener.onChoice(bean)
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // A null muteType equals none of 0, 1 or 2, so no option starts selected.
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_sets_mute_auto_close), 0, 0 == muteType), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_sets_mute_auto_open), 1, 1 == muteType), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_sets_mute_auto_limit), 2, 2 == muteType), choiceCallback))
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = ctx.getString(titleRes)
    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface MuteAutoChoiceListener {
        fun onChoice(bean: ChoiceBean)
    }
}
