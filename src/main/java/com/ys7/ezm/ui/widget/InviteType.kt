/*
 * Bottom sheet for choosing one of four member filter types. Tapping a type row reports its
 * FilterType to the listener and then dismisses; Cancel only dismisses. The selected row is
 * highlighted by initViews, which BaseDialog.onCreate calls before initData, so setSelectedType
 * must come before the dialog is first shown. initData binds the clicks and adjusts rows according
 * to MeetingCopyUtil checks.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.pellalio.vcs.MeetingCopyUtil
import com.ys7.ezm.R

class InviteType(private val context: Context) : BaseBottomSheetDialog(context,
    R.style.ezmBottomDialogDimTrue) {

    enum class FilterType {
        ALL, INTERNAL, CORP_EXTERNAL, EXTERNAL
    }

    fun interface OnTypeSelectedListener {
        fun onTypeSelected(type: FilterType)
    }

    /**
     * Optional; when null, a tap on a type row only dismisses.
     */
    private var listener: OnTypeSelectedListener? = null
    /**
     * Read only when initViews runs; null matches the else branch, so no row is highlighted.
     */
    private var selectedType: FilterType? = null

    override fun getLayoutId(): Int = R.layout.ezm_ezviz_dialog_member_filter

    override fun isFullHeight(): Boolean = false

    override fun initData() {
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { onCancelClicked(it) }
        findViewById<RelativeLayout>(R.id.rlTypeAll).setOnClickListener { onAllClicked(it) }
        findViewById<RelativeLayout>(R.id.rlTypeInternal).setOnClickListener { onInternalClicked(it) }
        findViewById<RelativeLayout>(R.id.rlTypeCorpExternal).setOnClickListener { onCorpExternalClicked(it) }
        findViewById<RelativeLayout>(R.id.rlTypeExternal).setOnClickListener { onExternalClicked(it) }

        // When this check is true, the EXTERNAL row is gone and that type cannot be picked here.
        if (MeetingCopyUtil.isMoaIntlPackage()) {
            findViewById<RelativeLayout>(R.id.rlTypeExternal).visibility = View.GONE
        }

        // Only the label text of the CORP_EXTERNAL row changes; its click still reports
        // CORP_EXTERNAL.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            findViewById<TextView>(R.id.tvTypeCorpExternal)
                .setText(R.string.ys_mt_reserve_item_invite_type_corp_external_hiklink)
        } else {
            findViewById<TextView>(R.id.tvTypeCorpExternal)
                .setText(R.string.ys_mt_reserve_item_invite_type_corp_external)
        }
    }

    fun setOnTypeSelectedListener(listener: OnTypeSelectedListener?) {
        this.listener = listener
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onAllClicked(view: View) {
        // The listener runs before dismiss, so the callback fires while the dialog is still
        // showing.
        listener?.onTypeSelected(FilterType.ALL)
        dismiss()
    }

    private fun onInternalClicked(view: View) {
        listener?.onTypeSelected(FilterType.INTERNAL)
        dismiss()
    }

    private fun onCorpExternalClicked(view: View) {
        listener?.onTypeSelected(FilterType.CORP_EXTERNAL)
        dismiss()
    }

    private fun onExternalClicked(view: View) {
        listener?.onTypeSelected(FilterType.EXTERNAL)
        dismiss()
    }

    override fun initViews() {
        when (selectedType) {
            FilterType.ALL -> {
                val tvTypeName = findViewById<TextView>(R.id.tvTypeAll)
                val ivSelected = findViewById<AppCompatImageView>(R.id.ivTypeAll)
                updateTypeViews(tvTypeName, ivSelected)
            }
            FilterType.INTERNAL -> {
                val tvTypeName = findViewById<TextView>(R.id.tvTypeInternal)
                val ivSelected = findViewById<AppCompatImageView>(R.id.ivTypeInternal)
                updateTypeViews(tvTypeName, ivSelected)
            }
            FilterType.CORP_EXTERNAL -> {
                val tvTypeName = findViewById<TextView>(R.id.tvTypeCorpExternal)
                val ivSelected = findViewById<AppCompatImageView>(R.id.ivTypeCorpExternal)
                updateTypeViews(tvTypeName, ivSelected)
            }
            FilterType.EXTERNAL -> {
                val tvTypeName = findViewById<TextView>(R.id.tvTypeExternal)
                val ivSelected = findViewById<AppCompatImageView>(R.id.ivTypeExternal)
                updateTypeViews(tvTypeName, ivSelected)
            }
            else -> {

            }
        }
    }

    /**
     * Resets all four rows to ezm_FirstFCW text with hidden check icons, then colours the given
     * row ezm_MainC and shows its icon. For example, INTERNAL leaves only ivTypeInternal visible,
     * so at most one row ever looks selected.
     */
    private fun updateTypeViews(tvTypeName: TextView, ivSelected: ImageView) {
        findViewById<TextView>(R.id.tvTypeAll).setTextColor(context.resources.getColor(R.color.ezm_FirstFCW))
        findViewById<AppCompatImageView>(R.id.ivTypeAll).visibility = View.GONE

        findViewById<TextView>(R.id.tvTypeInternal).setTextColor(context.resources.getColor(R.color.ezm_FirstFCW))
        findViewById<AppCompatImageView>(R.id.ivTypeInternal).visibility = View.GONE

        findViewById<TextView>(R.id.tvTypeCorpExternal).setTextColor(context.resources.getColor(R.color.ezm_FirstFCW))
        findViewById<AppCompatImageView>(R.id.ivTypeCorpExternal).visibility = View.GONE

        findViewById<TextView>(R.id.tvTypeExternal).setTextColor(context.resources.getColor(R.color.ezm_FirstFCW))
        findViewById<AppCompatImageView>(R.id.ivTypeExternal).visibility = View.GONE

        tvTypeName.setTextColor(context.resources.getColor(R.color.ezm_MainC))
        ivSelected.visibility = View.VISIBLE
    }

    fun setSelectedType(selectedType: FilterType?) {
        this.selectedType = selectedType
    }

    /**
     * Nothing extra happens on dismiss; selection is reported from the click handlers instead.
     */
    override fun onDismissed() {
    }
}
