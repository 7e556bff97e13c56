/*
 * Acts as a loading screen that passes a RoomParam on to room entry and relays the outcome to a
 * single caller-supplied EzmCallback. start stores the callback in the companion object and
 * launches the activity in a new task with the param. initData or onNewIntent then calls joinRoom.
 * joinRoom either starts a media call directly and reports success at once, or calls
 * RoomEnterHelper.enterRoom with ProxyCallback, which forwards the result to the stored callback.
 * launchBlank opens the screen without a param, so it only shows a loading dialog. finishLoading
 * posts FinishLoadingEvent, and the running instance removes its task when that event arrives.
 */
package com.ys7.ezm.ui

import android.content.Intent
import com.pellalio.vcs.LoadingDialogHelper
import com.pellalio.vcs.Logger
import com.pellalio.vcs.RoomEnterHelper
import com.gyf.immersionbar.ImmersionBar
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.FinishLoadingEvent
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoadingProxyActivity : YsBaseActivity() {

    companion object {
        /**
         * Shared by every instance. A later start replaces a callback that has not reported yet,
         * and reporting clears it, so each callback receives at most one result.
         */
        private var callback: EzmCallback? = null

        fun setCallback(newCallback: EzmCallback?) {
            callback = newCallback
        }

        fun getCallback() = callback

        @JvmStatic
        fun start(roomParam: RoomParam, callback: EzmCallback?) {
            setCallback(callback)
            val intent = Intent(EzmSDK.getContext(), LoadingProxyActivity::class.java)
                .putExtra("KEY_PARAM", roomParam)
            // FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called on a context that is
            // not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            EzmSDK.getContext().startActivity(intent)
        }

        fun launchBlank() {
            val intent = Intent(EzmSDK.getContext(), LoadingProxyActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            EzmSDK.getContext().startActivity(intent)
        }

        fun finishLoading() {
            EventBus.getDefault().post(FinishLoadingEvent())
        }
    }

    /**
     * Set in initData; onBackPressed measures against it.
     */
    private var startTime: Long = 0

    override fun provideLayoutId(): Int {
        return 0
    }

    override fun setAppTheme() {
    }

    override fun preOnCreate() {
    }

    override fun initView() {
        ImmersionBar.with(this).init()
    }

    override fun initData() {
        startTime = System.currentTimeMillis()
        val roomParam = intent.getParcelableExtra<RoomParam>("KEY_PARAM")
        // A missing param means the blank launch: only a non-cancelable loading dialog is shown,
        // and the screen waits for FinishLoadingEvent.
        if (roomParam == null) {
            LoadingDialogHelper.show(
                this,
                resources.getString(R.string.ys_mt_mediacall_creator_loading),
                false
            )
        } else {
            joinRoom(roomParam)
        }
    }

    private fun joinRoom(param: RoomParam) {
        // A media call joined as a non-creator is handed straight to MediaCallInvokeHelper.
        // Success is reported with a null conference and a null failed-user list, and the screen
        // closes.
        if (param.isMediaCall && !param.isMediaCallCreator) {
            MediaCallInvokeHelper.startMediaCall(param)
            if (callback != null) {
                callback!!.onSuccess(null, null)
                callback = null
            }
            finish()
        } else {
            Logger.d("LoadingProxyActivity===invoke meeting[进入房间Loading][" + param.roomNo + "]")
            RoomEnterHelper.enterRoom(this, param, ProxyCallback())
        }
    }

    /**
     * Forwards the first success or error from enterRoom to the companion's callback and clears
     * it, so any later reports reach nobody.
     */
    private class ProxyCallback : EzmCallback {
        override fun onSuccess(conference: MtConference?, joinFailedUserList: ArrayList<MtCallTarget>?) {
            if (callback != null) {
                callback!!.onSuccess(conference, joinFailedUserList)
                callback = null
            }
        }

        override fun onError(code: String?, message: String?) {
            if (callback != null) {
                callback!!.onError(code, message)
                callback = null
            }
        }
    }

    override fun registerEventBus(): Boolean {
        return true
    }

    /**
     * When a running instance receives a new intent, a param in it triggers another join; an
     * intent without a param leaves the screen unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val roomParam = intent?.getParcelableExtra<RoomParam>("KEY_PARAM")
        if (roomParam != null) {
            joinRoom(roomParam)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishLoadingEvent) {
        Logger.d("LoadingProxyActivity===FinishLoadingEvent[关闭Loading页面]")
        // finishAndRemoveTask also removes the separate task this screen was started in.
        finishAndRemoveTask()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is ignored for the first 12 seconds after initData. Example: a press at 5000 ms is
        // dropped, while one at 12001 ms closes the screen.
        if (System.currentTimeMillis() - startTime > 12000) {
            super.onBackPressed()
        }
    }
}
