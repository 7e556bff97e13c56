/*
 * Lets the host pick the room's chat permission during a meeting. Options are preselected by the
 * number of the given WebinarState. A choice is first marked in the list, then posted on the
 * default EventBus as a MtHostRoomChatEvent carrying the state built from the option's number,
 * then passed to the listener before the dialog closes.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pellalio.vcs.Models
import com.ys7.ezm.R
import com.ys7.ezm.event.MtHostRoomChatEvent
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import org.greenrobot.eventbus.EventBus

/**
 * 会中聊天权限：按房间当前的 WebinarState（数值 0..3）预选，选中后发 MtHostRoomChatEvent（会中由主持人下发），再回调监听（默认不做事）。
 */
class WebinarChatStateDialog(override val ctx: Context, val listener: WebinarChatStateListener, private val state: Models.WebinarState) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    private var choiceCallback: ChoiceListener = object : ChoiceListener {
        override fun onChoose(bean: ChoiceBean) {
            updateSelection(bean)
            // forNumber turns the option's numeric type back into a WebinarState, so the options'
            // numbers must match the enum's numbers.
            EventBus.getDefault().post(MtHostRoomChatEvent(Models.WebinarState.forNumber(bean.type!!)))
            listener.onChoice(bean)
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // The same 0..3 numbers are used to build the options and to turn the chosen option back
        // into a state, so the two stay aligned.
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_all_chat), 0, 0 == state.number), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_only_audience_chat), 1, 1 == state.number), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_only_guest_chat), 2, 2 == state.number), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_webinar_security_not_allow_chat), 3, 3 == state.number), choiceCallback))
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = ctx.getString(R.string.ezm_webinar_choice_chat_title)
    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface WebinarChatStateListener {
        /**
         * The empty default body lets implementers skip onChoice when the event alone is enough.
         */
        fun onChoice(bean: ChoiceBean) {}
    }
}
