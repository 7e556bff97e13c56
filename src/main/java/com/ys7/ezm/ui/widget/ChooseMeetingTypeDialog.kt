package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 会议类型：即时会议（type 1）或预约会议（type 2）。
 */
class ChooseMeetingTypeDialog(override val ctx: Context, val listener: MeetingTypeListener) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    private var choiceCallback: ChoiceListener = object : ChoiceListener {
        override fun onChoose(bean: ChoiceBean) {
            updateSelection(bean)
            if (bean.type == 1) listener.onInstantSelected() else listener.onOrderSelected()
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_meeting_type_instant), 1, false), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_meeting_type_order), 2, false), choiceCallback))

    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface MeetingTypeListener {
        fun onInstantSelected()
        fun onOrderSelected()
    }
}
