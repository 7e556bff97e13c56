/*
 * Shows a static network-error screen: start launches it from any Context with a plain intent and
 * no extras, and the activity only supplies its layout, with no data or view setup.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsBaseActivity

class NetErrorTipsActivity : YsBaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, NetErrorTipsActivity::class.java))
        }
    }

    override fun provideLayoutId(): Int = R.layout.ezm_activity_net_error

    override fun initData() {}

    override fun initView() {}
}
