package com.ys7.ezm.ui.widget.camera2

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import com.pellalio.vcs.Logger
import kotlin.math.roundToInt

class AutoFitSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SurfaceView(context, attrs, defStyle) {

    /**
     * 0 means no ratio has been set, and the view takes the measure spec sizes unchanged.
     */
    private var aspectRatio = 0f

    /**
     * Sets the aspect ratio for this view and fixes the surface size to the given values.
     * The size of the view will be measured based on the ratio calculated from the parameters.
     *
     * @param width The relative width of the aspect ratio
     * @param height The relative height of the aspect ratio
     */
    fun setAspectRatio(width: Int, height: Int) {
        // Both must be positive; a zero height would give an infinite ratio.
        require(width > 0 && height > 0) { "Size cannot be negative" }
        aspectRatio = width.toFloat() / height.toFloat()
        // Fixes the surface buffer at width x height, independent of the view's measured size.
        holder.setFixedSize(width, height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        val ratio: Float
        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            // Performs center-crop transformation of the camera frames
            if (width > height) {
                // The ratio is used as given in landscape and inverted in portrait, so one call
                // covers both orientations.
                ratio = aspectRatio
            } else {
                ratio = 1.0f / aspectRatio
            }
            // One side grows so the view covers the spec. For example, 1080x1920 with ratio 4/3
            // gives 0.75, and 1080 < 1440, so the result is 1440x1920.
            if (width < height * ratio) {
                width = (height * ratio).roundToInt()
            } else {
                height = (width / ratio).roundToInt()
            }
            Logger.debug("Measured dimensions set: $width x $height")
            setMeasuredDimension(width, height)
        }
    }
}
