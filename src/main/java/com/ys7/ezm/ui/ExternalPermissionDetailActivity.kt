/*
 * Shows a conference room's external-member and security settings, read from the "KEY_CONF" intent
 * extra as read-only text and switch states.
 */
package com.ys7.ezm.ui

import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseActivity

import kotlinx.android.synthetic.main.ezm_activity_external_permission_detail.*

class ExternalPermissionDetailActivity: YsBaseActivity() {
    companion object {
    }

    override fun provideLayoutId(): Int = R.layout.ezm_activity_external_permission_detail

    override fun initView() {
    }

    override fun initData() {
        val conf = intent.getParcelableExtra<MtConference>("KEY_CONF")
        // If the extra or its room is null, nothing is bound and the layout keeps its defaults.
        conf?.room?.let {

            // Only values 0 to 2 set the text. Any other value leaves the label unchanged, and the
            // same holds for the second limit below.
            when(it.corp_external_member_limit) {
                0 -> tvCorpExternalLimit.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                1 -> tvCorpExternalLimit.setText(R.string.ys_mt_room_security_internal_per_all)
                2 -> tvCorpExternalLimit.setText(R.string.ys_mt_room_security_internal_per_invited)
            }
            when(it.external_member_limit) {
                0 -> tvExternalLimit.setText(R.string.ys_mt_room_security_external_per_disallow_all)
                1 -> tvExternalLimit.setText(R.string.ys_mt_room_security_internal_per_all)
                2 -> tvExternalLimit.setText(R.string.ys_mt_room_security_internal_per_invited)
            }
            swWaiting.isChecked =  it.external_waiting_room_state == 1
            swWatermark.isChecked = conf.water_mark
            swRecord.isChecked = conf.screen_shot
            swShare.isChecked = conf.share_screen
        }
    }

}
