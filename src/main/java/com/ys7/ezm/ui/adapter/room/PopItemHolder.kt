/*
 * Binds one entry of a pop-up menu: a title with its icon above it, an enabled state, a selected
 * dot, a click callback, an optional looping icon animation and a corner badge. The holder keeps
 * the running animator between binds, so each rebind of a recycled view stops the previous
 * animation before it may start a new one.
 */
package com.ys7.ezm.ui.adapter.room

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.ShareOptionsDto
import com.pellalio.vcs.ViewPointItemBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class PopItemHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<ShareOptionsDto>(itemView, adapter) {
    private val binding = ViewPointItemBinding.bind(itemView)
    /**
     * Animator driving the current item's icon level, or null when the item is not animating; kept
     * so the next setData can cancel it.
     */
    private var animator: ObjectAnimator? = null

    override fun setData(data: BaseDto<*>) {
        data as ShareOptionsDto
        binding.tvItem.text = data.data.title
        // The item's index is used as the drawable resource id for the icon.
        val img = holderView.context.resources.getDrawable(data.data.index)
        // setCompoundDrawables uses the bounds exactly as given, so they must be set first; here
        // they are the icon's minimum size.
        img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
        binding.tvItem.setCompoundDrawables(null, img, null, null)
        binding.tvItem.setEnabled(data.data.enabled)
        binding.viewPoint.visibility = if (data.data.selected) View.VISIBLE else View.GONE
        binding.root.setOnClickListener {
            // enabled is read from the item captured at bind time, so a disabled item ignores
            // taps, and a null callback does nothing.
            if (data.data.enabled) {
                data.data.callback?.onAction()
            }
        }
        // A recycled holder may still be running the previous item's animation, so it is stopped
        // before the new item decides whether to animate.
        animator?.cancel()
        animator = null
        if (data.data.checked && data.data.expanded) {
            // 循环播放图标的 level 动画
            val animator = ObjectAnimator.ofInt(img, "level", 0, 10000)
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.interpolator = LinearInterpolator()
            animator.duration = 600
            animator.start()
            this.animator = animator
        }

        // 处理菜单的焦点
        if (data.data.hidden) {
            // Hosts see the badge only on the record-off item, as the new or xianmian image. Other
            // users always see it while hidden (the large-icon flag) is set, and every branch sets its visibility.
            if (data.data.checked) {
                if (data.data.index == R.drawable.ys_mt_svg_record_off) {
                    if (data.data.locked) {
                        // 显示new
                        binding.ivXianmian.setImageResource(R.drawable.ys_mt_svg_more_new)
                    } else {
                        binding.ivXianmian.setImageResource(R.drawable.ys_mt_svg_more_xianmian)
                    }
                    binding.ivXianmian.visibility = View.VISIBLE
                } else {
                    // 不显示焦点
                    binding.ivXianmian.visibility = View.GONE
                }
            } else {
                binding.ivXianmian.visibility = View.VISIBLE
            }
        } else {
            // Hiding the badge here resets a recycled view that an earlier hidden item left
            // VISIBLE.
            binding.ivXianmian.visibility = View.GONE
        }
    }
}
