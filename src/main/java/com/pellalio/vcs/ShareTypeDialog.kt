/*
 * Bottom sheet with four ways to share the current conference: copy, WeChat, SMS and email. Each
 * option picks its text the same way. A non-empty shareText is built into invite text with that
 * link by MeetingCopyUtil. Otherwise the text comes from the SDK listener's requestShareTxt, or
 * plain meeting info is copied. Every option dismisses the dialog after acting, so shareText must
 * be set before the user taps.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView

class ShareTypeDialog(context: Context, private val presenter: ConferencePresenter) : BaseBottomSheetDialog(context, R.style.ezmBottomDialogDimTrue) {

   /**
    * WeChat and email cast this to Activity, so the dialog needs an Activity context or those taps
    * throw ClassCastException.
    */
   private val ctx: Context = context

    var shareText: String? = null

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_share_hiklink_type
    }

    /**
     * All click wiring happens here, since initViews is empty.
     */
    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener {
            onCloseClicked(it)
        }
        findViewById<LinearLayout>(R.id.llTypeLink).setOnClickListener {
            onLinkClicked(it)
        }
        findViewById<LinearLayout>(R.id.llTypeWechat).setOnClickListener {
            onWeChatClicked(it)
        }
        findViewById<LinearLayout>(R.id.llTypeSms).setOnClickListener {
            onSmsClicked(it)
        }
        findViewById<LinearLayout>(R.id.llTypeEmail).setOnClickListener {
            onEmailClicked(it)
        }
    }

    override fun initViews() {}
    override fun isFullHeight(): Boolean {
        return false
    }

    override fun onDismissed() {

    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onLinkClicked(view: View) {
        // TextUtils.isEmpty treats null and an empty string alike, so shareText is non-null in the
        // first branch.
        if(!TextUtils.isEmpty(shareText)){
            MeetingCopyUtil.copyMeetingInfoWithLink(presenter.enterRoomData.conf,shareText!!)
        }else{
            MeetingCopyUtil.copyMeetingInfo(presenter.enterRoomData.conf)
        }
        dismiss()
    }

    /**
     * 通过微信分享
     *
     */
    private fun onWeChatClicked(view: View) {
        if(!TextUtils.isEmpty(shareText)){
            EzmSDK.getEzmListener().shareToWeChat(ctx as Activity,  presenter.enterRoomData.conf,  MeetingCopyUtil.buildInviteTextWithLink(presenter.enterRoomData.conf,shareText!!))
        }else{
            EzmSDK.getEzmListener().shareToWeChat(ctx as Activity,  presenter.enterRoomData.conf,  EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, null))
        }
        dismiss()
    }

    /**
     * 通过短信分享
     *
     */
    private fun onSmsClicked(view: View) {
        // smsto: with no number opens a composer with no recipient, and the text goes in the
        // sms_body extra.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
        // NEW_TASK lets startActivity work even when ctx is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if(!TextUtils.isEmpty(shareText)){
            intent.putExtra("sms_body", MeetingCopyUtil.buildInviteTextWithLink(presenter.enterRoomData.conf,shareText!!))
        }else{
            intent.putExtra("sms_body",  EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, null))
        }
        ctx.startActivity(intent)
        dismiss()
    }

    /**
     * 通过邮箱分享
     *
     */
    private fun onEmailClicked(view: View) {
        if(!TextUtils.isEmpty(shareText)){
            EzmSDK.getEzmListener().shareToEmail(ctx as Activity,  presenter.enterRoomData.conf,  MeetingCopyUtil.buildInviteTextWithLink(presenter.enterRoomData.conf,shareText!!))
        }else{
            EzmSDK.getEzmListener().shareToEmail(ctx as Activity,  presenter.enterRoomData.conf,  EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, null))
        }
        dismiss()
    }
}
