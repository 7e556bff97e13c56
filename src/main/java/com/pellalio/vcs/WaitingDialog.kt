/*
 * Shows a centered, wrap-sized dialog with the waiting layout; the back key cancels it but
 * touching outside does not.
 */
package com.pellalio.vcs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.ys7.ezm.R

class WaitingDialog(ctx: Context) : Dialog(ctx, R.style.ezmBottomDialogDimFalse) {
    private val context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ezm_waiting_dialog_compat)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    init {
        this.context = ctx
        // The window is set up in init, before onCreate runs; -2 is WRAP_CONTENT, so the dialog
        // sizes to its layout.
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = -2
        lp.height = -2
        window.attributes = lp
    }
}
