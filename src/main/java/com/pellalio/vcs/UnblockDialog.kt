/*
 * Shows a bottom-sheet notice about a blocked account, with a close button and a confirm button
 * that both just dismiss it. The notice also has a tappable phrase that opens a service link in a
 * hybrid web screen. initViews builds the clickable text and sets the reason line from the
 * constructor flag. setRoomBanText can later swap that line to the room-ban wording or the default
 * wording.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.ys7.ezm.R
import com.ys7.ezm.ui.HybridActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.util.MyClazzFormUtil

/**
 * 账号解封弹窗
 */
class UnblockDialog(val dialogContext: Context, private val roomBan: Boolean) : BaseBottomSheetDialog(dialogContext, R.style.ezmBottomDialogDimTrue){

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_account_unblocking
    }

    override fun onDismissed() {
    }

    override fun initData() {
        (findViewById<View>(R.id.btnClose) as MtTextView).setOnClickListener { dismiss() }
        (findViewById<View>(R.id.tvUnblockingConfirm) as TextView).setOnClickListener { dismiss() }
    }

    override fun initViews() {
        // Paints the phrase in the app's blue with no underline; a tap starts HybridActivity from
        // hostContext with the mix service link.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                HybridActivity.start(hostContext, MyClazzFormUtil.mixServiceLink)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = dialogContext.resources.getColor(R.color.ezm_blue)
                ds.isUnderlineText = false
            }
        }
        // The link phrase is formatted into the full sentence and then found again with indexOf,
        // so the span covers exactly its characters; for example, a 4-character phrase at index 12
        // gets the span 12 to 16.
        val tmpHintLink: String = dialogContext.resources.getString(R.string.ezm_mt_safe_account_blocking_content3)
        val linkHint = dialogContext.resources.getString(R.string.ezm_mt_safe_account_blocking_content2,tmpHintLink)
        val linkHintSpannable = SpannableString(linkHint)
        val start = linkHint.indexOf(tmpHintLink)
        val linkLength = tmpHintLink.length
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the link, while text
        // added at its end does not.
        linkHintSpannable.setSpan(clickableSpan, start, start + linkLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val tvContent = findViewById<View>(R.id.tvAccountUnblockContent) as TextView
        tvContent.text = linkHintSpannable
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the default tap highlight from flashing over the linked
        // phrase.
        tvContent.highlightColor = dialogContext.resources.getColor(android.R.color.transparent)
        updateRoomBanText(roomBan)
    }

    /**
     * Ignores its parameter and reads the roomBan field; the two hold the same value when
     * initViews calls it.
     */
    private fun updateRoomBanText(roomBan: Boolean) {
        if (this.roomBan) {//判断：是否是因为房间封禁弹窗的
            val tvReasonContent = findViewById<View>(R.id.tvUnblockContent1) as TextView?
            tvReasonContent?.text = dialogContext.getResources().getString(R.string.ezm_mt_safe_account_blocking_content1_next)
        } else {
            //给封禁内容赋值，是默认的
            val tvReasonContent = findViewById<View>(R.id.tvUnblockContent1) as TextView?
            tvReasonContent?.text = dialogContext.getResources().getString(R.string.ezm_mt_safe_account_blocking_content1)
        }
    }

    /**
     * Works like updateRoomBanText but uses its argument, so callers can switch the reason line
     * after construction; if the layout lacks tvUnblockContent1, the safe call skips the update.
     */
    fun setRoomBanText(mRoomBan : Boolean) {
        if (mRoomBan) {//判断：是否是因为房间封禁弹窗的
            val tvReasonContent = findViewById<View>(R.id.tvUnblockContent1) as TextView?
            tvReasonContent?.text = dialogContext.getResources().getString(R.string.ezm_mt_safe_account_blocking_content1_next)
        } else {
            //给封禁内容赋值，是默认的
            val tvReasonContent = findViewById<View>(R.id.tvUnblockContent1) as TextView?
            tvReasonContent?.text = dialogContext.getResources().getString(R.string.ezm_mt_safe_account_blocking_content1)
        }
    }

    override fun isFullHeight(): Boolean {
        return false
    }

}
