/*
 * A bottom sheet, not full height, that shows the unblocking-application notice. In "live" mode
 * both content texts are swapped for live-specific strings, and the close and confirm buttons each
 * just dismiss it.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView

class UnblockingApplyDialog : BaseBottomSheetDialog {
    private val context: Context

    override fun isFullHeight(): Boolean {
        return false
    }

    constructor(ctx: Context, type: String?) : super(ctx, R.style.ezmBottomDialogDimTrue) {
        context = ctx
        // Property initializers, including mode = null, run before this body, so this assignment
        // is not overwritten.
        mode = type
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_unblocking_apply
    }

    private var mode: String? = null

    override fun initViews() {}

    override fun initData() {
        // Any other mode, including null, keeps the layout's own texts.
        if ("live" == mode) {
            findViewById<TextView>(R.id.tvContent1).apply {
                text = context.getString(R.string.ezm_mt_safe_unblocking_check_content1)
            }
            findViewById<TextView>(R.id.tvContent2).apply {
                text = context.getString(R.string.ezm_mt_safe_unblocking_check_content2)
            }
        }
        val btnClose = findViewById<MtTextView>(R.id.btnUnblockingApplyClose)
        btnClose.setOnClickListener(View.OnClickListener {
            dismiss()
        })
        val tvApplyConfirm = findViewById<TextView>(R.id.tvApplyConfirm)
        // Confirm submits nothing here; like the close button, it only dismisses the sheet.
        tvApplyConfirm.setOnClickListener(View.OnClickListener {
            dismiss()
        })
    }

    override fun onDismissed() {}
}
