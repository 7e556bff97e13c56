/*
 * A read-only screen that shows a conference's internal access settings, taken from a parcelable
 * MtConference under KEY_CONF. The first block fills the access text and switch states from the
 * room. The second block toggles section visibility by conference type. If the extra or its room
 * is missing, the views keep their layout defaults.
 */
package com.ys7.ezm.ui

import android.view.View

import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseActivity
import kotlinx.android.synthetic.main.ezm_activity_internal_permission_detail.*

class InternalPermissionDetailActivity : YsBaseActivity() {
    override fun provideLayoutId(): Int = R.layout.ezm_activity_internal_permission_detail

    override fun initView() {
    }

    override fun initData() {
        val conf: MtConference? = intent.getParcelableExtra("KEY_CONF")
        // Runs only when both the conference and its room are present.
        conf?.room?.let {
            if (it.access_whitelist) {
                // Type 5 always gets the allow-all text whatever the whitelist flag; other types
                // show invited-only when the whitelist is on and all-internal when it is off.
                if (conf.type == 5) {
                    tvLimit.setText(R.string.ys_mt_webinar_security_allow_all_join)
                } else {
                    tvLimit.setText(R.string.ys_mt_room_security_internal_per_invited)
                }
            } else {
                if (conf.type == 5) {
                    tvLimit.setText(R.string.ys_mt_webinar_security_allow_all_join)
                } else {
                    tvLimit.setText(R.string.ys_mt_room_security_internal_per_all)
                }
            }
            // Only a waiting room state of exactly 1 turns the switch on.
            swWaiting.isChecked = it.inside_waiting_room_state == 1
            swWatermark.isChecked = conf.inside_water_mark
            // The record switch mirrors the screenshot flag.
            swRecord.isChecked = conf.inside_screen_shot
            swRecord.isChecked = conf.inside_screen_shot
        }

        conf?.let {
            // Type 5 hides the permission label and the waiting, watermark and record rows; other
            // types show them.
            if (it.type == 5) {
                tvPermission.visibility = View.GONE
                llWaiting.visibility = View.GONE
                llWatermark.visibility = View.GONE
                llRecord.visibility = View.GONE
            } else {
                if (it.room?.access_whitelist == false) tvLimit.setText(R.string.ys_mt_room_security_internal_per_all)
                tvPermission.visibility = View.VISIBLE
                llWaiting.visibility = View.VISIBLE
                llWatermark.visibility = View.VISIBLE
                llRecord.visibility = View.VISIBLE
            }
        }
    }

    companion object
}
