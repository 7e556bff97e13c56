package com.ys7.ezm.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

/**
 * 以布局为内容的底部弹窗基类：onCreate 时放入 [getLayoutResId] 的布局，整宽贴底，
 * 然后依次调用 [setupDialog]（可取消等设置）和 [bindViews]（找 view、填数据）。
 */
abstract class BaseLayoutDialog(context: Context, theme: Int) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.decorView.setPadding(0, 0, 0, 0)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        setupDialog()
        bindViews()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun bindViews()

    protected open fun setupDialog() {}
}
