/*
 * Shows a waiting screen while a webinar role switch re-enters the room, then closes itself.
 * initData edits the passed RoomParam, sets the headline from the guest flag and starts a 500 ms
 * text animation. After one second it calls RoomEnterHelper.enterRoom with a callback stored in a
 * field. On success the screen finishes a second later; on error a dialog either finishes it or
 * retries with the same parameter and callback. onDestroy disposes of the animation subscription.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.pellalio.vcs.Logger
import com.pellalio.vcs.RoomEnterHelper
import com.gyf.immersionbar.ImmersionBar
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

// 会议切换角色请等待
class WebinarSwitchRoleLoadingActivity : YsBaseActivity() {
    /**
     * Captured in onSubscribe so onDestroy can stop the interval.
     */
    private var disposable: Disposable? = null
    /**
     * Kept in a field so the retry button can pass the same callback again.
     */
    private var callback: EzmCallback? = null

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_item_room_switch_role
    }

    override fun initView() {
        ImmersionBar.with(this).init()
    }

    override fun initData() {
        val roomParam = intent.getParcelableExtra<RoomParam>(KEY_PARAM)
        // The same parcel object is reused for the first attempt and every retry, so these edits
        // apply to all of them.
        roomParam?.isHideLoading = true
        roomParam?.webinarCode = null
        if (intent.getBooleanExtra(KEY_SET_GUEST, false)) {
            findViewById<TextView>(R.id.tvSetWebinarRole).setText(R.string.ys_mt_room_mem_manage_webinar_set_guest)
        } else {
            findViewById<TextView>(R.id.tvSetWebinarRole).setText(R.string.ys_mt_room_mem_manage_webinar_set_audience)
        }
        val loadingText = getString(R.string.ys_mt_room_mem_manage_webinar_set_loading)
        // Emits 0, 1, 2 and so on, first at once and then every 500 ms, observed on the main
        // thread so the view can be updated.
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : YsCallback<Long>() {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(count: Long) {
                    Logger.log("tvSetWebinarLoading===$count")
                    // Cycles with period three: a count of 4 gives 1, dropping the last two
                    // characters. The text must hold at least two characters or substring throws.
                    val loadingText = when (count % 3) {
                        0L -> loadingText
                        1L -> loadingText.substring(0, loadingText.length - 2)
                        else -> loadingText.substring(0, loadingText.length - 1)
                    }
                    findViewById<TextView>(R.id.tvSetWebinarLoading).setText(loadingText)
                }
            })
        callback = object : EzmCallback {
            override fun onError(errorCode: String?, errorMsg: String?) {
                // A repeated failure on retry opens another dialog, because the same callback is
                // passed again.
                CommonDialog.CommonDialogBuilder(this@WebinarSwitchRoleLoadingActivity)
                    .setCancelable(false)
                    .setTitle(R.string.ys_mt_waiting_refuse_title)
                    .setMessage(errorMsg
                        ?: this@WebinarSwitchRoleLoadingActivity.getString(R.string.ys_mt_enter_refuse_retry))
                    .setNegativeButton(R.string.ys_mt_enter_refuse_retry_neg) { dialog, which ->
                        finish()
                    }
                    .setPositiveButton(R.string.ys_mt_enter_refuse_retry_pos) { dialog, which ->
                        if (roomParam != null) {
                            roomParam.overrideCallback = true
                            RoomEnterHelper.enterRoom(
                                this@WebinarSwitchRoleLoadingActivity, roomParam, callback
                            )
                        }
                    }
                    .create()
                    .show()
            }

            override fun onSuccess(
                conference: MtConference?,
                mtCallTargets: java.util.ArrayList<MtCallTarget>?
            ) {
                // Waits one second, then closes with no exit animation.
                EzmSDK.getEzmHandler().postDelayed({
                    finish()
                    overridePendingTransition(0, 0)
                }, 1000)
            }
        }
        EzmSDK.getEzmHandler().postDelayed({
            // The delayed task can run after the user has left, so it does nothing if the activity
            // is finishing or destroyed.
            if (roomParam != null && !isFinishing && !isDestroyed) {
                roomParam.overrideCallback = true
                RoomEnterHelper.enterRoom(
                    this@WebinarSwitchRoleLoadingActivity, roomParam, callback
                )
            }
        }, 1000)
    }

    override fun onDestroy() {
        // Without this the interval would keep calling findViewById on a destroyed activity.
        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable = null
        super.onDestroy()
    }

    companion object {
        private const val KEY_PARAM = "KEY_PARAM"
        private const val KEY_SET_GUEST = "KEY_SET_GUEST"

        @JvmStatic
        fun start(context: Activity, isGuest: Boolean, roomParam: RoomParam) {
            val starter = Intent(context, WebinarSwitchRoleLoadingActivity::class.java)
                .putExtra(KEY_SET_GUEST, isGuest)
                .putExtra(KEY_PARAM, roomParam)
            context.startActivity(starter)
            context.overridePendingTransition(0, 0)
        }
    }

}
