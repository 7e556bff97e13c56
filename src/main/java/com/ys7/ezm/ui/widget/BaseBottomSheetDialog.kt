/*
 * Base for bottom-sheet dialogs whose subclasses supply a layout, data setup, view setup, a
 * full-height decision and a dismiss hook. onCreate sets the layout and calls initData before
 * initViews, then installs wrapper show and dismiss listeners; caller listeners are kept in fields
 * and run after the base's own work. onStart can register with the default EventBus and opens the
 * sheet fully, and onStop unregisters. show does nothing for a finishing Activity, and when full
 * height is requested it resizes the sheet from a fixed height, the flag, or the screen
 * orientation.
 */
package com.ys7.ezm.ui.widget

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MmkvStore
import com.pellalio.vcs.SystemUtils2
import com.pellalio.vcs.UiUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import org.greenrobot.eventbus.EventBus

abstract class BaseBottomSheetDialog(cxt: Context, style: Int) : BottomSheetDialog(cxt, style) {

    //上下文
    val hostContext: Context
    /**
     * Null means show falls back to screen orientation; 1 selects screen-height sizing, and any
     * other value selects MATCH_PARENT.
     */
    private var fullHeightFlag: Int? = null
    /**
     * Only read by show, and only a value above zero is used, where it overrides every other
     * height rule.
     */
    private var fixedHeight: Int? = null
    /**
     * Caller listeners are stored here so that the wrappers installed on the superclass can
     * forward to them.
     */
    private var showListener: DialogInterface.OnShowListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    init {
        hostContext = cxt
        // Anchors the window to the bottom, centred horizontally, and removes decor padding around
        // the content.
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window!!.decorView.setPadding(0, 0, 0, 0)
    }

    fun getFullHeightFlag(): Int? {
        return fullHeightFlag
    }

    fun setFullHeightFlag(flag: Int?) {
        fullHeightFlag = flag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set before the subclass hooks run, so initViews can find views in it.
        setContentView(getLayoutId());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initData();
        initViews()
        // Passing null installs the wrappers without replacing a stored listener, so a listener
        // set before onCreate still fires.
        setOnShowListener(null)
        setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check prevents a second registration when onStart runs again.
        if (shouldRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Opens the sheet fully on each start instead of leaving it at peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onStop() {
        super.onStop()
        // Unregisters whenever registered, whatever shouldRegisterEventBus returns.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 布局id
     */
    protected abstract fun getLayoutId(): Int;

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * 初始化view
     */
    protected abstract fun initViews()


    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        // Only a non-null argument replaces the stored listener, so a listener cannot be cleared
        // through this call.
        if (listener != null) {
            this.showListener = listener
        }
        super.setOnShowListener { di: DialogInterface? ->
            val bottomSheet = window!!.decorView.findViewById<View>(R.id.design_bottom_sheet)
            // The peek height is set to the sheet's measured height once it is shown.
            behavior.peekHeight = bottomSheet.height
            Logger.d("onShow=====")
            showListener?.onShow(di)
        }
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        if (listener != null) {
            this.dismissListener = listener
        }
        // onDismissed runs before the caller's dismiss listener.
        super.setOnDismissListener { di: DialogInterface? ->
            onDismissed()
            dismissListener?.onDismiss(di)
        }
    }


    /**
     * 子类可以重写来决定是否注册 EventBus
     *
     * @return 默认 false
     */
    protected open fun shouldRegisterEventBus(): Boolean {
        return false
    }

    override fun show() {
        if (hostContext is Activity) {
            // 避免 WindowLeaked 异常
            if (hostContext.isFinishing) {
                // Returns without showing, so no show listener fires.
                return
            }
        }
        super.show()
        if (isFullHeight()) {
            // Any exception while resizing is swallowed, and the sheet keeps the size it already
            // had.
            try {
                val bottomSheet = window!!.decorView.findViewById<View>(R.id.design_bottom_sheet)
                var params = bottomSheet.layoutParams


                if (fixedHeight != null && fixedHeight!! > 0) {
                    params.height = fixedHeight!!
                } else {
                    // 未设置标记时按当前屏幕方向判断，竖屏使用屏幕高度减 25dp
                    val useScreenHeight = if (fullHeightFlag != null) {
                        fullHeightFlag == 1
                    } else {
                        hostContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    }
                    if (useScreenHeight) {
                        val height: Int = SystemUtils2.getScreenHeight(EzmSDK.getContext())
                        var maxHeight = height
                        // A screen height of 0 falls back to the value stored under
                        // KEY_SCREEN_HEIGHT_FIXED, which defaults to 0.
                        if (height == 0) maxHeight =
                            MmkvStore.getInt("KEY_SCREEN_HEIGHT_FIXED", 0)
                        // For example, a 2000px screen where 25dp converts to 75px gives a height
                        // of 1925px.
                        params.height = maxHeight - UiUtils.dpToPx(context, 25f)
                        Logger.log("dialog height:${params.height}")
                    } else {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
                // Assigning the params back applies the changed height.
                bottomSheet.layoutParams = params
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Gates all resizing in show; when false, the sheet keeps its layout's own size.
     */
    protected abstract fun isFullHeight(): Boolean
    /**
     * Called from the dismiss wrapper, before any caller dismiss listener.
     */
    abstract fun onDismissed()
}
