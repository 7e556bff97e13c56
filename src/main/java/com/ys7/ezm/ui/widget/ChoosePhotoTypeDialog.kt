package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * 选择图片来源：拍照（type 1）或相册（type 2）。没选就关闭（取消键、返回、点外面）时回调 onCancel。
 */
class ChoosePhotoTypeDialog(override val ctx: Context, val listener: PhotoTypeListener) :
    BaseChoiceDialog(ctx) {
    private var items: MutableList<BaseDto<*>> = mutableListOf()
    private var chosen = false
    private var choiceCallback: ChoiceListener = object : ChoiceListener {
        override fun onChoose(bean: ChoiceBean) {
            updateSelection(bean)
            chosen = true
            if (bean.type == 1) listener.onTakePhoto() else listener.onSelectPhoto()
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_photo_take), 1, false), choiceCallback))
        items.add(ChoiceDto(ChoiceBean(ctx.getString(R.string.ys_mt_photo_select), 2, false), choiceCallback))

    }

    override fun onDismissed() {
        if (!chosen) {
            listener.onCancel()
        }
        chosen = false
    }

    override fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

    interface PhotoTypeListener {
        fun onTakePhoto()
        fun onSelectPhoto()
        fun onCancel()
    }
}
