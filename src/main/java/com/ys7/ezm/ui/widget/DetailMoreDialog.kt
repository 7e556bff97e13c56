package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 会议详情“更多”：修改会议（type 1）或取消会议（type 2，红字）。
 */
class DetailMoreDialog(override val ctx: Context, val listener: DetailMoreListener) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    private var choiceCallback: ChoiceListener = object : ChoiceListener {
        override fun onChoose(bean: ChoiceBean) {
            updateSelection(bean)
            if (bean.type == 1) listener.onEdit() else listener.onCancel()
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_detail_more_edit), 1, false), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_detail_more_cancel), 2, false, "#F5222D"), choiceCallback))

    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface DetailMoreListener {
        fun onEdit()
        fun onCancel()
    }
}
