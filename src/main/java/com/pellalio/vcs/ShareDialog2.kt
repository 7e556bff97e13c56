/*
 * Bottom sheet offering ways to share the presenter's conference: WeChat, QQ, copying invite text,
 * or sending to an in-app session. For a type 5 conference viewed by a host or union host, it
 * shows a radio group instead of the title. Picking rbGuestInvite there sets the flag passed to
 * every share call. Every share handler reads the flag and the conference at click time. The
 * session share option is hidden for personal accounts.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.util.ConferenceShareHelper

class ShareDialog2(ctx: Context, private val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {
    /**
     * Stays false unless the radio group is shown and rbGuestInvite is checked; it becomes false
     * again if another option is checked.
     */
    private var bok = false

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_share
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    override fun initViews() {
        // Captured once when the views are set up, so every share uses this conference object even
        // if the presenter's data changes later.
        val conference = presenter.enterRoomData.conf
        if (conference.type == 5 && presenter.isHostOrUnionHost) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
                bok = checkedId == R.id.rbGuestInvite
            }
        } else {
            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.tvShareWx).setOnClickListener {
            // activityContext is cast to Activity on every click, so the dialog must be built with an
            // Activity context or the click throws ClassCastException.
            ConferenceShareHelper
                .shareWechat(activityContext as Activity, conference, bok)
        }
        findViewById<AppCompatTextView>(R.id.tvShareQq).setOnClickListener {
            ConferenceShareHelper.shareQq(activityContext as Activity, conference, bok)
        }
        findViewById<AppCompatTextView>(R.id.tvShareLink).setOnClickListener {
            // Unlike the other options, the copy action also passes whether the current user is a
            // host or union host.
            ConferenceShareHelper
                .copyInviteText(conference, bok, presenter.isHostOrUnionHost)
        }
        findViewById<AppCompatTextView>(R.id.tvShareChat).setOnClickListener {
            ConferenceShareHelper
                .shareInviteToSession(activityContext as Activity, conference, bok)
        }
        // Checked only when the views are set up, not again while the dialog is open.
        if (EzmHelper.getInstance().accountData.isPersonalAccount) {
            findViewById<AppCompatTextView>(R.id.tvShareChat).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tvShareChat).visibility = View.VISIBLE
        }

    }


    private val activityContext: Context = ctx

    override fun isFullHeight() = false

    override fun onDismissed() {
    }

}
