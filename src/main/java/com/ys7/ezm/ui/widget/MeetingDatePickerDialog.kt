/*
 * Shows a three-column picker for a meeting start time: a day column covering every day of this
 * year and the next, an hour column 00–23 and a minute column in 5-minute steps. show builds the
 * picker once and fills its columns on an IO coroutine the first time. It then preselects today
 * and the current time rounded up to the next half hour on the main thread, and shows the picker.
 * The item lists pair each label with its value, so the selection lambda can turn three column
 * indices back into epoch milliseconds for the caller. Each builder fills its list once and later
 * only reads it.
 */
package com.ys7.ezm.ui.widget

import android.app.Activity
import android.view.View
import com.pellalio.vcs.ConfigBuilder
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.OptionsPickerView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.picker.wheelview.view.WheelView
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 半小时的秒数
private const val HALF_AN_HOUR = 1800L

/**
 * 定制 3 级联动 picker
 */
class MeetingDatePickerDialog {
    // 日期等数据是否已加载
    private var loaded = false
    /**
     * Each label is paired with a Calendar for that date; its time of day is when the list was
     * built, and the selection overwrites hour and minute.
     */
    private val dayItems = mutableListOf<Pair<String, Calendar>>()
    private val hourItems = mutableListOf<Pair<String, Int>>()
    private val minuteItems = mutableListOf<Pair<String, Int>>()
    /**
     * Equals today's DAY_OF_YEAR minus 1, e.g. 31 on 1 February, because the list starts at day 1
     * of this year.
     */
    private var todayIndex = 0
    private var pickerView: OptionsPickerView<String>? = null


    /**
     * For example, a non-leap year followed by a leap year yields 365 + 366 = 731 entries.
     */
    private fun buildDayLabels(): List<String> {
        val labelList = mutableListOf<String>()
        if (dayItems.size == 0) {
            val today = Calendar.getInstance()
            for (day in 1..today.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                val curDay = Calendar.getInstance()
                // Setting DAY_OF_YEAR on a fresh instance keeps the current year and the current
                // time of day.
                curDay.set(Calendar.DAY_OF_YEAR, day)
                if (day == today[Calendar.DAY_OF_YEAR]) {
                    // 今天
                    dayItems.add(Pair("今天", curDay))
                    labelList.add("今天")
                    todayIndex = labelList.size - 1
                } else {
                    val timeStr = DateTimeUtils.formatTime(curDay.timeInMillis, "M月d日")
                    val weekDay = DateTimeUtils.weekdayName(curDay)
                    dayItems.add(Pair("$timeStr $weekDay", curDay))
                    labelList.add("$timeStr $weekDay")
                }
            }
            // 再加一年
            val next = Calendar.getInstance()
            // Adds every day of the following year after the current year.
            next.set(Calendar.YEAR, next[Calendar.YEAR] + 1)
            // The next year uses its own maximum, so a leap year gets 366 days.
            for (day in 1..next.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                val curDay = Calendar.getInstance()
                // The next-year instant is copied first, so DAY_OF_YEAR is applied within that
                // year and not the current one.
                curDay.timeInMillis = next.timeInMillis
                curDay.set(Calendar.DAY_OF_YEAR, day)
                val timeStr = DateTimeUtils.formatTime(curDay.timeInMillis, "M月d日")
                val weekDay = DateTimeUtils.weekdayName(curDay)
                dayItems.add(Pair("$timeStr $weekDay", curDay))
                labelList.add("$timeStr $weekDay")
            }
        } else {
            // Later calls reuse the stored labels and leave todayIndex as it was first computed.
            dayItems.forEach {
                labelList.add(it.first)
            }
        }
        return labelList
    }

    private fun buildHourLabels(): List<String> {
        val labelList = mutableListOf<String>()
        if (hourItems.size == 0) {
            for (hour in 0..23) {
                // Labels are zero-padded, e.g. 7 becomes "07", and list index equals the hour.
                hourItems.add(Pair(String.format("%02d", hour), hour))
                labelList.add(String.format("%02d", hour))
            }
        } else {
            hourItems.forEach {
                labelList.add(it.first)
            }
        }
        return labelList
    }

    private fun buildMinuteLabels(): List<String> {
        val labelList = mutableListOf<String>()
        // 分钟以 5 为单位
        if (minuteItems.size == 0) {
            // Twelve entries 00, 05 … 55; index i holds minute i*5, which matches the minute/5
            // used for preselection.
            for (minute in 0..11) {
                val m = minute * 5
                labelList.add(String.format("%02d", m))
                minuteItems.add(Pair(String.format("%02d", m), m))
            }
        } else {
            minuteItems.forEach {
                labelList.add(it.first)
            }
        }
        return labelList
    }


    fun show(context: Activity, callback: (Long) -> Unit) {
        // The picker is built once, so the selection lambda keeps the callback from the first
        // call, and later callbacks are never invoked.
        if (pickerView == null) {
            val builder = ConfigBuilder(context) { dayIndex: Int, hourIndex: Int, minuteIndex: Int, _: View ->
                if (optionsWheel?.isCyclic == true) {
                    // 已经循环滚动
                    val selectMillis = Calendar.getInstance()
                    // Copies the stored day's instant and then overwrites hour and minute; seconds
                    // and millis keep the values from when dayItems was built.
                    val timeMillis = dayItems[dayIndex].second.timeInMillis
                    selectMillis.timeInMillis = timeMillis
                    selectMillis.set(Calendar.HOUR_OF_DAY, hourItems[hourIndex].second)
                    selectMillis.set(Calendar.MINUTE, minuteItems[minuteIndex].second)
                    callback(selectMillis.timeInMillis)
                } else {
                    // 日期还没循环
                    val curDay = dayItems[dayIndex].second
                    // Starts from the current time and takes only the year, month, day of year,
                    // hour and minute from the selection.
                    val anotherDay = Calendar.getInstance()
                    // A fresh Calendar takes only the chosen date, so its seconds and millis come
                    // from the current time.
                    anotherDay.set(Calendar.YEAR, curDay[Calendar.YEAR])
                    anotherDay.set(Calendar.MONTH, curDay[Calendar.MONTH])
                    anotherDay.set(Calendar.DAY_OF_YEAR, curDay[Calendar.DAY_OF_YEAR])
                    anotherDay.set(Calendar.HOUR_OF_DAY, hourItems[hourIndex].second)
                    anotherDay.set(Calendar.MINUTE, minuteItems[minuteIndex].second)
                    callback(anotherDay.timeInMillis)
                }
            }
            builder.setCyclic(true, true, true)
            pickerView = builder
                .setLayoutRes(R.layout.ys_mt_dialog_choose_meeting_date) {
                    it.findViewById<View>(R.id.tvCancel).setOnClickListener { onCancelClick(it) }
                    it.findViewById<View>(R.id.tvOk).setOnClickListener { onOkClick(it) }
                    // The day wheel is kept so the selection lambda can check whether it is
                    // cyclic.
                    optionsWheel = it.findViewById(R.id.options1)
                }
                .setOutSideCancelable(false)
                .build<String>()
        }
        if (!loaded) {
            // Data is built off the main thread; the class-level lock and the second check of
            // loaded stop overlapping calls from filling the lists twice.
            GlobalScope.launch(Dispatchers.IO) {
                synchronized(MeetingDatePickerDialog::class.java) {
                    if (!loaded) {
                        loaded = true
                        val picker = pickerView
                                ?: throw NullPointerException("null cannot be cast to non-null type com.ys7.ezm.ui.widget.picker.pickerview.view.OptionsPickerView<kotlin.String>")
                        picker.setNoLinkagePickerData(buildDayLabels(), buildHourLabels(), buildMinuteLabels())
                    }
                }
                // Preselection and show switch back to the main thread.
                withContext(Dispatchers.Main) {
                    pickerView!!.run {
                        if (!isDialogMode()) {
                            val now = Calendar.getInstance()
                            // 每半个小时为一个时间单位
                            val seconds = now.timeInMillis / 1000 + HALF_AN_HOUR
                            // With a whole-hour zone offset, 10:07:30 becomes 10:30:00 and exactly
                            // 10:30:00 becomes 11:00:00.
                            now.setTimeInMillis((seconds - seconds % HALF_AN_HOUR) * 1000L)
                            // The hour index equals the hour and minute/5 gives the minute index;
                            // for 10:30 that is hour 10 and index 6.
                            setSelectedOptions(
                                todayIndex,
                                now[Calendar.HOUR_OF_DAY],
                                now[Calendar.MINUTE] / 5
                            )
                            show()
                        }
                    }
                }
            }
        } else {
            // Once data is loaded, preselection and show happen directly on the calling thread.
            pickerView!!.run {
                if (!isDialogMode()) {
                    val now = Calendar.getInstance()
                    // 每半个小时为一个时间单位
                    val seconds = now.timeInMillis / 1000 + HALF_AN_HOUR
                    now.setTimeInMillis((seconds - seconds % HALF_AN_HOUR) * 1000L)
                    setSelectedOptions(todayIndex, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE] / 5)
                    show()
                }
            }
        }
    }


    /**
     * Set by the layout callback when the picker is built, and null until then.
     */
    private var optionsWheel: WheelView? = null
    private fun onCancelClick(view: View) {
        pickerView!!.dismiss()
    }

    /**
     * Unlike cancel, this also calls returnData after dismissing.
     */
    private fun onOkClick(view: View) {
        pickerView!!.dismiss()
        pickerView!!.returnData()
    }
}
