/*
 * Lets the user choose between a regular meeting and a webinar, routing by account type. Personal
 * accounts open the personal appointment screen for a regular meeting, get only a toast for a
 * webinar, and also see the tv_person notice. Other accounts reach both appointment screens. The
 * screen finishes itself when an MtCreateEvent is posted.
 */
package com.ys7.ezm.ui

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.event.MtCreateEvent
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChooseMeetingTypeActivity : YsBaseActivity() {
    override fun provideLayoutId(): Int = R.layout.ezm_activity_choose_meeting_type

    override fun initView() {
        findViewById<ConstraintLayout>(R.id.clNormalMeeting).setOnClickListener {
            if (EzmHelper.getInstance().accountData.isPersonalAccount) {
                AppointmentMeetingPersonalActivity.start(this, null)
            } else {
                AppointmentMeetingActivity.start(this, null)
            }
        }
        findViewById<ConstraintLayout>(R.id.clWebinar).setOnClickListener {
            if (EzmHelper.getInstance().accountData.isPersonalAccount) {
                ToastUtils2.showMessageRes(R.string.ys_mt_home_create_crop_message2)
            } else {
                AppointmentWebinarActivity.start(this, null)
            }
        }

        // The account type is checked once at view setup, so this visibility is not updated if the
        // account type changes later.
        if (EzmHelper.getInstance().accountData.isPersonalAccount) {
            findViewById<TextView>(R.id.tv_person).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_person).visibility = View.GONE
        }
    }

    /**
     * Finishes on any MtCreateEvent, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCreateEvent) {
        finish()
    }

    override fun initData() {
    }

    override fun registerEventBus(): Boolean = true

}
