/*
 * Loads a URL into an ImageView with Glide, skipping null contexts and activities that are
 * finishing or destroyed.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageLoader {
    companion object {
        fun loadImage(
            ctx: Context?,
            url: String,
            iv: ImageView
        ) {
            if (ctx == null) return

            // Glide.with rejects a destroyed Activity, so the load is dropped here instead.
            if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) {
                return  // Activity 已销毁，不再加载
            }

            Glide.with(ctx)
                .load(url)
                .into(iv)
        }
    }
}
