/*
 * A three-dot waiting indicator whose dot brightnesses rotate every 500 ms while it is visible.
 * setVisibility starts the cycle, onDraw paints the dots and posts delayRun, and delayRun advances
 * cur and redraws only while isStart is true. Hiding or detaching clears isStart, so a pending
 * step does nothing.
 */
package com.ys7.ezm.ui.mediacall

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.pellalio.vcs.UiUtils

//加入会议等待样式
class MemberWaitingView : View {

    constructor(context: Context) : super(context) {
        initPaints(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints(context)
    }

    /**
     * cur is the paint index (0..2) of the left dot; the other two dots take the next indices
     * modulo 3.
     */
    private var isStart = false
    private var cur = 0
    private val paintLight: Paint = Paint()
    private val paintNormal: Paint = Paint()
    private val paintDeep: Paint = Paint()

    /**
     * Paint order light, normal, deep is what cur indexes into.
     */
    private val paints = arrayOf(paintLight, paintNormal, paintDeep)
    private val spacing: Int = UiUtils.dpToPx(context, 18f)
    private val radius: Float = UiUtils.dpToPx(context, 4f).toFloat()

    private fun initPaints(context: Context) {
        paintLight.color = Color.parseColor("#ccffffff")
        paintLight.style = Paint.Style.FILL
        paintNormal.color = Color.parseColor("#ffffffff")
        paintNormal.style = Paint.Style.FILL
        paintDeep.color = Color.parseColor("#80ffffff")
        paintDeep.style = Paint.Style.FILL
    }

    override fun setVisibility(visibility: Int) {
        // The cycle restarts from cur 0 only on a change from stopped to VISIBLE, so repeated
        // VISIBLE calls do not reset it.
        if (!isStart && visibility == View.VISIBLE) {
            isStart = true
            cur = 0
            invalidate()
        } else if(visibility != View.VISIBLE) {
            isStart = false
        }
        super.setVisibility(visibility)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val wc: Float = (width / 2).toFloat()
        val hc: Float = (height / 2).toFloat()
        // For example, with cur 1 the left dot is normal, the middle dot is deep and the right dot
        // is light.
        canvas.drawCircle(wc - spacing, hc, radius, paints[cur])
        canvas.drawCircle(wc, hc, radius, paints[(cur+1)%3])
        canvas.drawCircle(wc + spacing, hc, radius, paints[(cur+2)%3])
        // Each draw schedules the next step in place of the pending one, so a full cycle takes
        // 3 × 500 ms = 1.5 s and extra redraws don't speed it up.
        removeCallbacks(delayRun)
        postDelayed(delayRun, 500L)
    }

    private val delayRun: Runnable = Runnable {
        if(isStart) {
            cur = (++cur) % 3
            invalidate()
        }
    }

    /**
     * Any step already posted still runs once but does nothing, because isStart is false.
     */
    override fun onDetachedFromWindow() {
        isStart = false
        super.onDetachedFromWindow()
    }

}
