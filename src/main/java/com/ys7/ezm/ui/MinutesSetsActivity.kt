/*
 * Shows and edits the account's meeting-minutes settings: an auto-open switch, a companion
 * checkbox, and three mutually exclusive permission rows. initData loads both the switch state and
 * the default summary from MeetingApi, then fills the views. Views are updated before the guard
 * fields are set (the switch tag, the summary field), so the loaded values are not sent back to
 * the server. After that, each user change sends its own request. Failed requests only show a
 * toast, and nothing on screen is rolled back.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.pellalio.vcs.LoginErrorToaster
import com.ys7.ezm.R
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.SummaryDefault
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.util.ToastUtils2

class MinutesSetsActivity : YsBaseActivity() {

    /**
     * Local copy of the loaded default settings. It stays null until getSummaryDefault succeeds,
     * and until then the permission rows and checkbox send nothing. saveSettings updates it so
     * later saves resend the other, unchanged value.
     */
    private var summary: SummaryDefault? = null

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_minutes_sets
    }

    override fun initView() {
        findViewById<Switch>(R.id.swMinutes).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<AppCompatCheckBox>(R.id.checkBox).visibility = View.GONE
            } else {
                findViewById<AppCompatCheckBox>(R.id.checkBox).visibility = View.VISIBLE
            }
            // The tag is null until initData sets it to "1", right after applying the loaded
            // state. So the switch only sends a request once that state is in place.
            val changeByCode = findViewById<Switch>(R.id.swMinutes).tag != null

            if (changeByCode) {
                // Sends 1 when the switch is on and 0 when it is off. Only failures are reported.
                MeetingApi.setSummaryAutoOpen(if (isChecked) 1 else 0,
                        object : YsCallback<BaseResponse<*>>() {
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                LoginErrorToaster.showLoginError(e)
                            }

                            override fun onNext(response: BaseResponse<*>) {
                                if (!response.succeed()) {
                                    ToastUtils2.showMessage(response.msg)
                                }
                            }
                        })
            }
        }
        // Each of the three permission rows shows the checkmark on its own label and clears the
        // other two, so exactly one label is marked. It then saves its state code (1, 2 or 3) with
        // the current use_state.
        findViewById<LinearLayout>(R.id.llPermissionAll).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tvPermissionAll).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.ys_mt_svg_checkmark_sel, null),
                    null
            )
            findViewById<TextView>(R.id.tvPermissionDuring).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            )
            findViewById<AppCompatTextView>(R.id.tvPermissionOnlyHost).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            )
            summary?.let {
                saveSettings(1, it.use_state)
            }
        }
        findViewById<LinearLayout>(R.id.llPermissionDuring).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tvPermissionAll).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            )
            findViewById<TextView>(R.id.tvPermissionDuring).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.ys_mt_svg_checkmark_sel, null),
                    null
            )
            findViewById<AppCompatTextView>(R.id.tvPermissionOnlyHost).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            )
            summary?.let {
                saveSettings(2, it.use_state)
            }
        }
        // This option listens on the label itself rather than on a LinearLayout row. initData
        // clicks this same view for state 3.
        findViewById<AppCompatTextView>(R.id.tvPermissionOnlyHost).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tvPermissionAll).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            )
            findViewById<TextView>(R.id.tvPermissionDuring).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            )
            findViewById<AppCompatTextView>(R.id.tvPermissionOnlyHost).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.ys_mt_svg_checkmark_sel, null),
                    null
            )
            summary?.let {
                saveSettings(3, it.use_state)
            }
        }
        // Saves the current permission state with use_state set to 1 when checked or 0 when not.
        // For example, with state 2 loaded, checking the box sends (2, 1).
        findViewById<AppCompatCheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            summary?.let {
                saveSettings(it.state, if (isChecked) 1 else 0)
            }

        }

    }

    override fun initData() {
        MeetingApi.getSummaryAutoState(object : YsCallback<BaseResponse<Int>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(response: BaseResponse<Int>) {
                if (response.succeed()) {
                    // A missing value counts as off. The switch is set before its tag, so if this
                    // change fires the listener, no request is sent.
                    findViewById<Switch>(R.id.swMinutes).isChecked = (response.data ?: 0) == 1
                    findViewById<Switch>(R.id.swMinutes).tag = "1"
                    // Same rule as the listener: the checkbox is hidden while auto-open is on.
                    findViewById<AppCompatCheckBox>(R.id.checkBox).visibility =
                        if ((response.data ?: 0) == 1) View.GONE else View.VISIBLE
                } else {
                    ToastUtils2.showMessage(response.msg)
                }
            }
        })
        MeetingApi.getSummaryDefault(object : YsCallback<BaseResponse<SummaryDefault>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(response: BaseResponse<SummaryDefault>) {
                if (response.succeed()) {
                    // Clicking the matching row draws its checkmark. summary is still null here,
                    // so the click sends no save. Any state other than 1 to 3 leaves all three
                    // labels unmarked.
                    when (response.data.state) {
                        1 -> findViewById<LinearLayout>(R.id.llPermissionAll).performClick()
                        2 -> findViewById<LinearLayout>(R.id.llPermissionDuring).performClick()
                        3 -> findViewById<AppCompatTextView>(R.id.tvPermissionOnlyHost).performClick()
                    }
                    // Set before summary is assigned, so loading the value sends no save. From
                    // here on, checkbox and row changes reach saveSettings.
                    findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked = response.data.use_state == 1
                    summary = response.data
                } else {
                    ToastUtils2.showMessage(response.msg)
                }
            }
        })
    }

    /**
     * Stores both values in summary first, so the next save from the other control carries this
     * choice. If the request fails, the local copy and the screen keep the new values anyway.
     */
    private fun saveSettings(state: Int, useState: Int) {
        summary?.state = state
        summary?.use_state = useState
        MeetingApi.setSummaryAccountDefault(state, useState, UpdateSummaryCallback())

    }

    /**
     * Shared by every saveSettings call. Errors go to LoginErrorToaster, and unsuccessful
     * responses show their message. A successful response does nothing.
     */
    class UpdateSummaryCallback : YsCallback<BaseResponse<*>>() {
        override fun onError(e: Throwable) {
            super.onError(e)
            LoginErrorToaster.showLoginError(e)
        }

        override fun onNext(response: BaseResponse<*>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MinutesSetsActivity::class.java))
        }
    }
}
