/*
 * Offers the same three join permissions, typed 1, 2 and 0 in display order, under the
 * ys_mt_room_security_external_per_title title. The entry whose type matches dialogType starts
 * selected. Choosing an entry updates the selection, passes the bean to
 * RoomExternalSecurityListener and dismisses the dialog.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class RoomExternalSecurityDialog(override val ctx: Context, val listener: RoomExternalSecurityListener,private val dialogType: Int) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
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
        findViewById<TextView>(R.id.tv_title).text = ctx.getString(R.string.ys_mt_room_security_external_per_title)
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
        items.add(
            ChoiceDto(
                ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_not_allow_join),
                    0, false), choiceCallback
            )
        )

        // The match is by type value, so dialogType 2 marks the second entry and 0 marks the
        // third. An unknown value, such as -1, leaves all three unselected.
        for (item in items){
            val data = item.data as ChoiceBean
            if (data.type == dialogType){
                data.selected = true
            }
        }

    }

    /**
     * Returns this same list, including the selected flag set in setupViews.
     */
    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface RoomExternalSecurityListener {
        fun onChoice(bean: ChoiceBean)
    }
}
