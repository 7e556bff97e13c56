/*
 * Displays one picture under an optional title, read from the launching intent's extras. A
 * positive resource id takes priority over the URL; otherwise a non-blank URL is loaded into the
 * image view with Glide, and with neither nothing is shown.
 */
package com.ys7.ezm.ui

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.pellalio.vcs.PinchImageBinding
import com.ys7.ezm.ui.base.YsBaseActivity

class PinchImageActivity : YsBaseActivity() {

    private lateinit var binding: PinchImageBinding

    companion object {
        private const val KEY_PICTURE_URL = "KEY_PICTURE_URL"
        private const val KEY_RES_ID = "KEY_RES_ID"
        private const val KEY_TITLE_NAME = "KEY_TITLE_NAME"
    }

    // The layout is set from the view binding in preOnCreate.
    override fun provideLayoutId(): Int = 0

    override fun preOnCreate() {
        super.preOnCreate()
        binding = PinchImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initData() {
        // A missing extra gives 0, which fails the resId > 0 test and falls through to the URL
        // branch.
        val resId = intent.getIntExtra(KEY_RES_ID, 0)
        val titleName = intent.getStringExtra(KEY_TITLE_NAME)
        // A missing or blank title leaves the title bar as it is.
        if (!titleName.isNullOrBlank()) {
            binding.mtTitleBar.setTitle(titleName)
        }
        if (resId > 0) {
            binding.ivPicture.setImageResource(resId)
        } else {
            val url = intent.getStringExtra(KEY_PICTURE_URL)
            if (!url.isNullOrBlank()) {
                val builder: RequestBuilder<Drawable> = Glide.with(this)
                    .load(url)
                builder.into(binding.ivPicture)
            }
        }
    }

    override fun initView() {}
}
