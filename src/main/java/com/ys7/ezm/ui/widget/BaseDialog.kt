/*
 * Gives subclass dialogs a centered window with its padding cleared, and a lifecycle driven by
 * onStart and onStop, so observers bound through getLifecycle follow the dialog's visible period.
 * onCreate inflates the layout from getLayoutId, then calls initViews and then initData. EventBus
 * registration is opt-in through useEventBus and follows the same start/stop window.
 */
package com.ys7.ezm.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.ys7.ezm.livedata.ManualLifecycleOwner
import org.greenrobot.eventbus.EventBus

abstract class BaseDialog(private val context: Context, style: Int) : Dialog(context, style), LifecycleOwner {

    /**
     * Created on first access, so getLifecycle works even if called before onStart.
     */
    private val liveDataLazy: ManualLifecycleOwner by lazy { ManualLifecycleOwner() }

    init {
        window!!.setGravity(Gravity.CENTER)
        // 清除自带padding间距
        window!!.decorView.setPadding(0, 0, 0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set before initViews and initData so that their findViewById lookups find the
        // inflated views.
        setContentView(getLayoutId())
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initViews()
        initData()
        // Any show listener set before the first show is dropped here.
        setOnShowListener(null)
    }

    private fun getLiveData(): ManualLifecycleOwner = liveDataLazy

    override fun onStart() {
        super.onStart()
        getLiveData().start()
        if (useEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        getLiveData().stop()
        // Runs whatever useEventBus returns; the isRegistered check skips unregistering a dialog
        // that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    protected abstract fun initData()

    /**
     * 初始化UI
     */
    protected abstract fun initViews()

    /**
     * 布局id
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected open fun useEventBus(): Boolean {
        return false
    }

    override fun getLifecycle(): Lifecycle = getLiveData().getLifecycle()


}
