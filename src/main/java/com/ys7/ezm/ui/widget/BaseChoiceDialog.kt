/*
 * Abstract bottom-sheet dialog that lists choice rows in a RecyclerView with a cancel button. A
 * subclass supplies the rows through getItems, as ChoiceDto objects each holding a ChoiceBean and
 * a ChoiceListener, and may add a title and extra setup. initViews builds a BaseAdapter from a
 * single style that pairs ChoiceDto with the item layout and ChoiceHolder, then loads the rows.
 * updateSelection rewrites the selected flags and reloads them. The adapter is lateinit and is set
 * only in initViews, so calling updateSelection before initViews throws.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.ItemChoiceBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

/**
 * 选择弹窗, 通用
 *
 */
abstract class BaseChoiceDialog(protected open val ctx: Context) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialog) {

    private lateinit var adapter: BaseAdapter
    override fun getLayoutId() = R.layout.ezm_dialog_base_choice

    override fun isFullHeight() = false

    /**
     * Pins the window to the bottom at full width and wrap-content height with no decor padding;
     * window!! throws if the dialog has no window.
     */
    init {
        window!!.setGravity(Gravity.BOTTOM)
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        setCanceledOnTouchOutside(true)
    }


    override fun initViews() {
        setupViews()
        val list = listOf<DtoStyle>(
            DtoStyle(
                ChoiceDto::class,
                R.layout.ezm_dialog_base_choice_item,
                ChoiceHolder::class
            )
        )
        adapter = BaseAdapter(
            context,
            list
        )
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.setAdapter(adapter)
        // A null item list is passed to update as null; otherwise the adapter gets a new list
        // holding the same DTO objects.
        adapter.update(getItems()?.toMutableList())
    }

    override fun initData() {
        // With no title the title view keeps whatever visibility the layout gives it.
        if (getTitle() != null) {
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = getTitle()
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
    }

    override fun onDismissed() {

    }

    /**
     * Marks every item whose name equals bean.name, not just the first match, and clears all
     * others; two null names also count as equal. For example, with items A, B, A, choosing A
     * selects both A rows. The flags are written into the objects getItems returns, so they stick
     * only if getItems hands back the same beans on each call. Any item whose data is not a
     * ChoiceBean makes the cast throw.
     */
    fun updateSelection(bean: ChoiceBean) {
        for (dto in getItems().orEmpty()) {
            val choice: ChoiceBean = dto.data as ChoiceBean
            choice.selected = false
            if (bean.name.equals(choice.name)) {
                choice.selected = true
            }
        }
        adapter.update(getItems()?.toMutableList())
    }

    protected open fun setupViews() {}

    protected abstract fun getItems(): List<BaseDto<*>>?

    // 标题，非必填
    open fun getTitle(): String? {
        return null
    }


    class ChoiceDto(choice: ChoiceBean, val listener: ChoiceListener) :
        BaseDto<ChoiceBean>(choice)


    /**
     * selected is nullable, and only true counts as selected. defaultColor must be a string
     * Color.parseColor accepts, or that call throws.
     */
    class ChoiceBean(
        val name: String?,
        val type: Int? = null,
        var selected: Boolean? = null,
        var defaultColor: String? = null,
    )

    class ChoiceHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
        BaseHolder<ChoiceDto>(itemView, adapter) {
        private val binding: ItemChoiceBinding

        init {
            binding = ItemChoiceBinding.bind(itemView)
        }

        override fun setData(data: BaseDto<*>) {
            val dto: ChoiceDto = data as ChoiceDto
            val tv: TextView = binding.tvItemChoice
            tv.text = dto.data.name

            // Comparing with true makes a null selected flag render as unselected.
            if (true == dto.data.selected) {
                tv.setTextColor(Color.parseColor("#648FFC"))
            } else {
                tv.setTextColor(Color.parseColor("#2C2C2C"))
                // A defaultColor overrides the fixed unselected color, and it is ignored while the
                // row is selected.
                dto.data?.defaultColor?.let {
                    tv.setTextColor(Color.parseColor(it))
                }
            }

            // A click only notifies the listener; it neither dismisses the dialog nor changes the
            // selection itself.
            binding.tvItemChoice.setOnClickListener { v: View? ->
                dto.listener.onChoose(
                    dto.data
                )
            }
        }
    }

    interface ChoiceListener {
        fun onChoose(bean: ChoiceBean)
    }
}
