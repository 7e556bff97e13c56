/*
 * Dropdown popup offering two meeting-minutes actions: opening the summary or stopping it. Each
 * action calls the presenter and then dismisses the popup. The layout is inflated and bound once
 * in init. showAt refreshes the status text from the room's speechSummaryAuth before showing the
 * popup over its anchor.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.ys7.ezm.R
import java.util.Locale

class MinutesPopupWindow(private val cxt: Context, private val presenter: ConferencePresenter) : PopupWindow() {
    private val binding: StatusMinutesBinding

    init {
        val view = LayoutInflater.from(cxt).inflate(R.layout.ys_mt_popup_minutes, null)
        binding = StatusMinutesBinding.bind(view)
        width = UiUtils.dpToPx(cxt, 210f)
        // The width is fixed at 210dp, and the height is 124dp for English and 88dp for every
        // other locale.
        height =
            if (LocaleHelper.instance.locale == Locale.ENGLISH) UiUtils.dpToPx(cxt, 124f) else UiUtils.dpToPx(
                cxt,
                88f
            )
        setContentView(view)
        binding.minutesDetail.setOnClickListener { this.onOptionOneClick(it) }
        binding.statusMinutesStopIcon.setOnClickListener { this.onOptionTwoClick(it) }
        isOutsideTouchable = true
        isFocusable = true
    }

    private fun onOptionOneClick(v: View?) {
        presenter.openSummary()
        dismiss()
    }

    private fun onOptionTwoClick(v: View?) {
        presenter.stopSummary()
        dismiss()
    }

    fun updateSummaryText() {
        val room = presenter.room

        if (room != null) {
            // Only the values 1, 2 and 3 set a text. Any other value, or a null room, leaves the
            // previous text in place.
            when (room.speechSummaryAuth) {
                1 ->
                    binding.statusMinutes.setText(R.string.ys_mt_room_ststus_minutes_detail_all)
                2 -> binding.statusMinutes.setText(R.string.ys_mt_room_ststus_minutes_detail_during)
                3 ->
                    binding.statusMinutes.setText(R.string.ys_mt_room_ststus_minutes_detail_host_only)
            }
        }
    }

    fun showAt(parent: View) {
        updateSummaryText()
        // A y offset of minus the anchor's height places the popup's top at the anchor's top
        // instead of below it.
        showAsDropDown(parent, 0, -parent.height)
    }
}
