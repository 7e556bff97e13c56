/*
 * Shows a small non-focusable popup under an anchor with up to two rows, a hand-up count and a
 * waiting count. updateCounts adds, refreshes or removes each row in dtos and reports each change
 * to the BaseAdapter, then shows or dismisses the popup. Tapping a hand-up row runs openList;
 * tapping a waiting row asks the presenter to show its waiting members.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.FragmentRecyclerBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.AudioRequestActivity
import com.ys7.ezm.ui.WebinarHandupListActivity
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

/**
 * 举手与等待人数PopupWindow
 */
class MtHandupWaitingPopupWindow(private val cxt: Context, private val presenter: ConferencePresenter) :
    PopupWindow(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * Rows currently shown, in adapter order. It holds at most one HandUpDto and one WaitingDto,
     * because updateCounts refreshes an existing row instead of adding a second one.
     */
    private var dtos: MutableList<BaseDto<*>> = mutableListOf()
    private var binding: FragmentRecyclerBinding
    private var adapter: BaseAdapter
    private val handUpClickListener =  View.OnClickListener { openList(it) }

    init {
        val view = LayoutInflater.from(cxt).inflate(R.layout.ys_mt_popup_handup_waiting, null)

        binding = FragmentRecyclerBinding.bind(view)
        contentView = view
        isOutsideTouchable = false
        isFocusable = false
        // Width and height are fixed here from the inflated layout before any row exists, and
        // updateCounts never measures again.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val measuredHeight = view.measuredHeight
        width = view.measuredWidth
        height =  measuredHeight

        adapter = BaseAdapter(
            cxt,
            listOf(
                DtoStyle(
                    HandUpDto::class,
                    R.layout.ys_mt_popup_item_handup,
                    HandUpHolder::class
                ),
                DtoStyle(
                    WaitingDto::class,
                    R.layout.ys_mt_popup_item_waiting,
                    WaitingHolder::class
                )
            )
        )
        (binding.recyclerView.itemAnimator as DefaultItemAnimator?)!!.supportsChangeAnimations = false
        // The cast above assumes the RecyclerView's default DefaultItemAnimator. With change
        // animations turned off, onItemChange swaps a count without a cross-fade.
        binding.recyclerView.adapter = adapter
    }

    /**
     * The view argument is not read. Which list opens depends only on the conference type in the
     * presenter's enterRoomData.
     */
    private fun openList(view: View) {
        val conf = presenter.enterRoomData.conf
        // 5: 网络研讨会
        if (conf.type == 5) {
            WebinarHandupListActivity.start(cxt)
        } else {
            AudioRequestActivity.start(cxt)
        }
    }

    /**
     * The hand-up row is handled before the waiting row, and a new row is always appended at the
     * end, so the order depends on earlier calls. For example, (3,0) gives [HandUp]; (3,5) then
     * gives [HandUp, Waiting]; (0,5) removes HandUp; and (2,5) then gives [Waiting, HandUp].
     */
    fun updateCounts(handUpNum: Int, waitingNum: Int, anchor: View) {
        // 处理举手数量item
        // 先找出dtos中已存在的HandUpDto索引
        var idx = dtos.withIndex().find { it.value is HandUpDto }?.index ?: -1
        when {
            // 显示
            handUpNum > 0 -> {
                if (idx != -1) {
                    // 使用已存在的，更新数据
                    (dtos[idx] as HandUpDto).let {
                        it.data = handUpNum
                        adapter.onItemChange(it)
                    }
                } else {
                    // 添加
                    dtos.add(HandUpDto(handUpNum, handUpClickListener))
                    adapter.onItemAdd(dtos[dtos.size - 1])
                }
            }
            // 移除
            idx != -1 -> {
                (dtos[idx] as HandUpDto).let {
                    dtos.removeAt(idx)
                    adapter.onItemDelete(it)
                }
            }
            // other 不显示也没添加，不处理
        }

        // 处理等待数量item
        // 先找出dtos中已存在的WaitingDto索引
        idx = dtos.withIndex().find { it.value is WaitingDto }?.index ?: -1
        // The waiting row's index is looked up again just above, because removing the hand-up row
        // may have moved the waiting row down by one.
        when {
            // 显示
            waitingNum > 0 -> {
                if (idx != -1) {
                    // 使用已存在的，更新数据
                    (dtos[idx] as WaitingDto).let {
                        it.data = waitingNum
                        adapter.onItemChange(it)
                    }
                } else {
                    // 添加
                    dtos.add(WaitingDto(waitingNum, presenter))
                    adapter.onItemAdd(dtos[dtos.size - 1])
                }
            }
            // 移除
            idx != -1 -> {
                (dtos[idx] as WaitingDto).let {
                    dtos.removeAt(idx)
                    adapter.onItemDelete(it)
                }
            }
            // other 不显示也没添加，不处理
        }

        // 没有数据时若正在显示则关闭，否则显示
        if (handUpNum == 0 && waitingNum == 0) {
            if (isShowing) dismiss()
        } else {
            // Centers the popup under the anchor. For example, an anchor 300 px wide and a popup
            // 200 px wide give an x offset of 50.
            showAsDropDown(anchor, (anchor.measuredWidth - width) / 2, 0)
        }
    }

    class HandUpDto(num: Int, val clickListener: View.OnClickListener) : BaseDto<Int>(num)

    class HandUpHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
        BaseHolder<HandUpDto>(itemView, adapter) {
        override fun setData(data: BaseDto<*>) {
            val dto = data as HandUpDto
            // Counts above 99 are capped in the label: 100 shows as 99+, while 99 shows as 99.
            holderView.findViewById<AppCompatTextView>(R.id.tvHandupNum).text =
                if (dto.data > 99) "99+" else dto.data.toString()
            holderView.setOnClickListener { dto.clickListener.onClick(it) }
        }
    }

    class WaitingDto(num: Int, val presenter: ConferencePresenter) : BaseDto<Int>(num)

    class WaitingHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
        BaseHolder<WaitingDto>(itemView, adapter) {
        override fun setData(data: BaseDto<*>) {
            val dto = data as WaitingDto
            holderView.findViewById<AppCompatTextView>(R.id.tvWaitingNum).text =
                if (dto.data > 99) "99+" else dto.data.toString()
            holderView.setOnClickListener {
                // Uses the presenter's own context, and falls back to the row view's context when
                // that is null.
                dto.presenter.showWaitingMembers(dto.presenter.context ?: holderView.context)
            }
        }
    }
}
