/*
 * Offers two join permissions, typed 1 and 2, in a BaseChoiceDialog titled from
 * ezm_choice_inter_security_title. The entry whose type equals dialogType starts selected. A tap
 * updates the selection, hands the bean to WebinarSecurityListener and dismisses the dialog.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class WebinarSecurityDialog(override val ctx: Context, val listener: WebinarSecurityListener,private val dialogType: Int) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * Both entries share this callback, and the bean reaches the listener before dismiss runs.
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
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.ezm_choice_inter_security_title)
        items.add(
            ChoiceDto(
                ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_allow_all_join),
                    1, false), choiceCallback
            )
        )
        items.add(
            ChoiceDto(
                ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_invite_join),
                    2, false), choiceCallback
            )
        )

        // Only types 1 and 2 exist here, so dialogType 0, which the room security dialogs accept,
        // preselects nothing.
        for (item in items){
            val data = item.data as ChoiceBean
            if (data.type == dialogType){
                data.selected = true
            }
        }
    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface WebinarSecurityListener {
        fun onChoice(bean: ChoiceBean)
    }
}
