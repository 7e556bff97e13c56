/*
 * Switches a webinar body's access_wl flag between "all" (false) and "invited" (true) with a radio
 * group, starting from the body passed in the intent. initView reads the body and wires the group,
 * initData checks the button matching the current flag, and pressing back returns the body as an
 * RESULT_OK result.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtWebinarBody
import com.ys7.ezm.ui.base.YsBaseActivity

class WebinarInternalManageActivity : YsBaseActivity() {

    /**
     * Null when the intent has no "KEY_BODY"; the null-safe writes then do nothing and null is
     * returned.
     */
    private var webinarBody: MtWebinarBody? = null

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_appointment_webinar_internal_manage
    }

    override fun initView() {
        webinarBody = intent.getParcelableExtra<MtWebinarBody>("KEY_BODY")
        // Only the two known button ids change the flag; any other checked id leaves it unchanged.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rbAll) {
                webinarBody?.access_wl = false
            }
            else if(checkedId == R.id.rbInvited) {
                webinarBody?.access_wl = true
            }
        }
    }

    /**
     * A null body leaves both buttons unchecked. Checking a button here fires the group listener,
     * which stores the same value again.
     */
    override fun initData() {
        webinarBody?.apply {
            if(access_wl) {
                findViewById<AppCompatRadioButton>(R.id.rbInvited).isChecked = true
            }
            else {
                findViewById<AppCompatRadioButton>(R.id.rbAll).isChecked = true
            }
        }
    }

    /**
     * Reports RESULT_OK on every back press, whether or not the flag changed.
     */
    override fun onBackPressed() {
        val data = Intent()
        data.putExtra("KEY_BODY", webinarBody)
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    companion object
}
