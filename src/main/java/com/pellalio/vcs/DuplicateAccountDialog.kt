/*
 * Shows a bottom dialog where the user picks between the old and the new MtAccount of a
 * DuplicateEvent. bindViews fills both rows with nickname, company label and avatar, wires row
 * taps to a selection marker, and wires the two buttons. The current pick lives in
 * selectedAccount, which starts at the old account. Confirming may replace the old account with
 * the new one in SelectionHolder.selectedAccounts and announce the swap with an
 * UpdateDuplicateEvent on the default EventBus; both buttons close the dialog.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.DuplicateEvent
import com.ys7.ezm.entity.UpdateDuplicateEvent
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.ui.widget.BaseLayoutDialog
import com.ys7.ezm.ui.widget.TextCircleImageView
import org.greenrobot.eventbus.EventBus

class DuplicateAccountDialog : BaseLayoutDialog {
    private val event: DuplicateEvent

    constructor(context: Context, event: DuplicateEvent) : super(context, R.style.ezmBottomDialog) {
        this.event = event
    }

    /**
     * Account currently chosen by a row tap; null only if the event's account for that row is
     * null.
     */
    private var selectedAccount: MtAccount? = null
    override fun getLayoutResId(): Int {
        return R.layout.ezm_duplicate_dialog_layout
    }

    override fun bindViews() {
        // Defaults the choice to the old account before any row is tapped, so confirming straight
        // away swaps nothing unless the old account's corp_id equals the new account's.
        selectedAccount = event.oldAccount
        if (event.oldAccount != null) {
            // Company label rule: an empty corp_name clears the label and lets the nickname take
            // up to 50 ems; a corp_id different from the signed-in account's corp shows "@" plus
            // the name and caps the nickname at 7 ems; the same corp leaves both as the layout
            // sets them.
            if (TextUtils.isEmpty(event.oldAccount!!.corp_name)) {
                findViewById<TextView>(R.id.tvCompanyName).text = ""
                findViewById<TextView>(R.id.tvNickname).setMaxEms(50)
            } else if (!TextUtils.equals(
                    event.oldAccount!!.corp_id,
                    EzmHelper.getInstance().accountData.corp.id
                )
            ) {
                findViewById<TextView>(R.id.tvCompanyName).text = "@" + event.oldAccount!!.corp_name
                findViewById<TextView>(R.id.tvNickname).setMaxEms(7)
            }
            findViewById<TextView>(R.id.tvNickname).text = event.oldAccount!!.nickname
            findViewById<TextCircleImageView>(R.id.ivAvatar).setText(event.oldAccount!!.nickname)
            findViewById<TextCircleImageView>(R.id.ivAvatar).setImageDrawable(null)
            Glide.with(findViewById<TextCircleImageView>(R.id.ivAvatar))
                .load(event.oldAccount!!.portrait)
                .into(findViewById<TextCircleImageView>(R.id.ivAvatar))
        }
        // Same filling as the old row, applied to the second set of views.
        if (event.newAccount != null) {
            if (TextUtils.isEmpty(event.newAccount!!.corp_name)) {
                findViewById<TextView>(R.id.tvCompanyName2).text = ""
                findViewById<TextView>(R.id.tvNickname2).setMaxEms(50)
            } else if (!TextUtils.equals(
                    event.newAccount!!.corp_id,
                    EzmHelper.getInstance().accountData.corp.id
                )
            ) {
                findViewById<TextView>(R.id.tvCompanyName2).text = "@" + event.newAccount!!.corp_name
                findViewById<TextView>(R.id.tvNickname2).setMaxEms(7)
            }
            findViewById<TextView>(R.id.tvNickname2).text = event.newAccount!!.nickname
            findViewById<TextCircleImageView>(R.id.ivAvatar2).setText(event.newAccount!!.nickname)
            findViewById<TextCircleImageView>(R.id.ivAvatar2).setImageDrawable(null)
            Glide.with(findViewById<TextCircleImageView>(R.id.ivAvatar))
                .load(event.newAccount!!.portrait)
                .into(findViewById<TextCircleImageView>(R.id.ivAvatar2))
        }
        findViewById<RelativeLayout>(R.id.rl_old).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<TextCircleImageView>(R.id.iv_arr).setVisibility(View.VISIBLE)
                findViewById<TextCircleImageView>(R.id.iv_arr2).setVisibility(View.INVISIBLE)
                selectedAccount = event.oldAccount
            }
        })
        findViewById<RelativeLayout>(R.id.rl_new).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<TextCircleImageView>(R.id.iv_arr).setVisibility(View.INVISIBLE)
                findViewById<TextCircleImageView>(R.id.iv_arr2).setVisibility(View.VISIBLE)
                selectedAccount = event.newAccount
            }
        })
        findViewById<Button>(R.id.btnNegative).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btnPositive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The swap runs only when the chosen account's corp_id equals the new account's
                // corp_id; e.g. old in corp A and new in corp B, picking the old row just
                // dismisses.
                if (selectedAccount != null) {
                    if (TextUtils.equals(selectedAccount!!.corp_id, event.newAccount?.corp_id)) {
                        SelectionHolder.selectedAccounts.remove(event.oldAccount)
                        SelectionHolder.selectedAccounts.add(event.newAccount!!)
                        EventBus.getDefault()
                            .post(UpdateDuplicateEvent(event.oldAccount, event.newAccount))
                    }
                }
                dismiss()
            }
        })
    }

    override fun setupDialog() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
