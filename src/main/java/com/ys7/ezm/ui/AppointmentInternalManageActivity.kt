/*
 * Lets the user edit the in-meeting access and control settings of a conference body and return
 * the edited body to the caller. The body arrives as a parcelable extra under KEY_BODY. The radio
 * group and three switches write into it directly whenever they change. initData copies its
 * current values onto those controls, and pressing back returns the body under the same key with
 * RESULT_OK.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.widget.RadioGroup
import android.widget.Switch
import androidx.appcompat.widget.AppCompatRadioButton
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConferenceBody
import com.ys7.ezm.ui.base.YsBaseActivity

class AppointmentInternalManageActivity : YsBaseActivity() {

    override fun provideLayoutId(): Int = R.layout.ezm_activity_appointment_internal_manage

    /**
     * This is null when the starting intent has no KEY_BODY extra. In that case every listener and
     * initData do nothing, and back still returns a null extra.
     */
    private var conferenceBody: MtConferenceBody? = null

    override fun initView() {
        conferenceBody = intent.getParcelableExtra(KEY_BODY)
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbInvited -> {
                    conferenceBody?.access_wl = true
                }
                R.id.rbAll -> {
                    conferenceBody?.access_wl = false
                }
            }
        }
        // The waiting-room setting is stored as an integer flag: checked writes 1 and unchecked
        // writes 0, and initData treats only 1 as on.
        findViewById<Switch>(R.id.swWaiting).setOnCheckedChangeListener { buttonView, isChecked ->
            conferenceBody?.inside_waiting_room_state = if (isChecked) 1 else 0
        }
        findViewById<Switch>(R.id.swWatermark).setOnCheckedChangeListener { buttonView, isChecked ->
            conferenceBody?.inside_water_mark = isChecked
        }
        findViewById<Switch>(R.id.swRecord).setOnCheckedChangeListener { buttonView, isChecked ->
            conferenceBody?.inside_screen_shot = isChecked
        }

    }

    override fun initData() {
        // Setting the controls here fires the listeners attached in initView, which write the same
        // values back into the body.
        conferenceBody?.let {
            if (it.access_wl) {
                findViewById<AppCompatRadioButton>(R.id.rbInvited).isChecked = true
            } else {
                findViewById<AppCompatRadioButton>(R.id.rbAll).isChecked = true
            }
            findViewById<Switch>(R.id.swWaiting).isChecked = it.inside_waiting_room_state == 1
            findViewById<Switch>(R.id.swWatermark).isChecked = it.inside_water_mark
            findViewById<Switch>(R.id.swRecord).isChecked = it.inside_screen_shot
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(KEY_BODY, conferenceBody)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    companion object {
        const val KEY_BODY = "KEY_BODY"
    }
}
