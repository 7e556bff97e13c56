/*
 * Offers three invite types in a BaseChoiceDialog without changing its title: entries typed 0, 1
 * and -1, in that order. Picking one runs choiceCallback, which updates the selection, passes the
 * bean to the InviteTypeListener and dismisses the dialog.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class InviteTypeChoiceDialog(override val ctx: Context, val listener: InviteTypeListener) :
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
        // No entry starts selected: each is built with selected = false, and nothing here marks
        // one.
        items.add(
            ChoiceDto(
                ChoiceBean(
                    ctx.getString(R.string.ys_mt_reserve_add_invite_type_internal),
                    0,
                    false
                ), choiceCallback
            )
        )
        items.add(
            ChoiceDto(
                ChoiceBean(
                    ctx.getString(R.string.ys_mt_reserve_add_invite_type_corp_external),
                    1,
                    false
                ), choiceCallback
            )
        )
        // The third entry uses type -1 rather than 2, so a listener that branches on type must
        // test for -1, not for the next index.
        items.add(
            ChoiceDto(
                ChoiceBean(
                    ctx.getString(R.string.ys_mt_reserve_add_invite_type_external),
                    -1,
                    false
                ), choiceCallback
            )
        )


    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface InviteTypeListener {
        fun onChoice(bean: ChoiceBean)
    }
}
