/*
 * Bottom sheet for choosing between standard and grid view. initViews highlights the option
 * matching AppSettings.isViewMode(), where true means standard, with the selected icon and colour.
 * initData wires the close, standard and grid views. Choosing an option passes true for standard
 * or false for grid to the presenter's setSpeakerEnabled and closes the sheet. The class itself
 * reads the current mode but stores no choice.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView

/**
 * 视图模式选择对话框
 * 允许用户选择标准视图或网格视图
 */
class ViewModeDialog(
    private val context: Context,
    private val presenter: ConferencePresenter
) : BaseBottomSheetDialog(context, R.style.ezmBottomDialogDimTrue) {

    /**
     * 处理视图模式选择
     * @param isStandard 是否为标准视图
     */
    private fun setViewMode(isStandard: Boolean) {
        presenter.setSpeakerEnabled(isStandard)
        dismiss()
    }

    override fun getLayoutId(): Int
        = R.layout.ys_mt_dialog_choose_viewmode

    /**
     * No event bus registration is needed; the sheet reacts only to its own clicks.
     */
    override fun shouldRegisterEventBus(): Boolean = false

    /**
     * 关闭按钮点击事件
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * 标准视图选项点击事件
     */
    private fun onStandardClick(view: View) {
        setViewMode(true)
    }

    /**
     * 网格视图选项点击事件
     */
    private fun onGridClick(view: View) {
        setViewMode(false)
    }

    override fun initData() {
        // The !! asserts that the layout defines these ids; a missing one throws when initData
        // runs.
        findViewById<MtTextView>(R.id.btnClose)!!.setOnClickListener { onCloseClick(it) }
        findViewById<AppCompatTextView>(R.id.tvStandard)!!.setOnClickListener { onStandardClick(it) }
        findViewById<AppCompatTextView>(R.id.tvGrid)!!.setOnClickListener { onGridClick(it) }
    }

    override fun initViews() {
        // 根据当前视图模式设置选中状态
        if (AppSettings.isViewMode()) {
            // 当前是标准视图模式，显示标准视图选中图标
            val drawable = context.resources.getDrawable(R.drawable.ys_mt_svg_more_viewmode_standard_sel)
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size before the icon is placed above the text.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<AppCompatTextView>(R.id.tvStandard)!!.setCompoundDrawables(null, drawable, null, null)
            findViewById<AppCompatTextView>(R.id.tvStandard)!!.setTextColor(context.resources.getColor(R.color.ezm_c1))
        } else {
            // 当前是网格视图模式，显示网格视图选中图标
            val drawable = context.resources.getDrawable(R.drawable.ys_mt_svg_more_viewmode_grid_sel)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<AppCompatTextView>(R.id.tvGrid)!!.setCompoundDrawables(null, drawable, null, null)
            findViewById<AppCompatTextView>(R.id.tvGrid)!!.setTextColor(context.resources.getColor(R.color.ezm_c1))
        }
    }

    override fun isFullHeight(): Boolean = false

    /**
     * Nothing needs releasing on dismiss, since the sheet holds no subscriptions.
     */
    override fun onDismissed() {
    }
}
