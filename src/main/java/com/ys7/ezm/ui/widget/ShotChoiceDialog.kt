/*
 * Offers four screenshot permission options in a dialog built on the BaseChoiceDialog base.
 * setupViews builds the list the base reads through getItems and preselects the option whose
 * number equals shotType. The shared callback marks the chosen option, passes it to the listener
 * and closes the dialog, so the caller applies the choice itself.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 网络研讨会截屏权限：0 全部、1 仅观众、2 仅嘉宾、3 禁止；shotType 为当前值（预选）。
 */
class ShotChoiceDialog(override val ctx: Context, val listener: ShotChoiceListener, private val shotType: Int) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * One callback object serves all four rows; the bean's number tells the rows apart.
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
        // A shotType outside 0..3 matches no option, so every row starts unselected.
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_all_screenshot), 0, 0 == shotType), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_only_audience_screenshot), 1, 1 == shotType), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_only_guest_screenshot), 2, 2 == shotType), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_not_allow_screenshot), 3, 3 == shotType), choiceCallback))
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = ctx.getString(R.string.ezm_webinar_choice_screenshot_title)
    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface ShotChoiceListener {
        fun onChoice(bean: ChoiceBean)
    }
}
