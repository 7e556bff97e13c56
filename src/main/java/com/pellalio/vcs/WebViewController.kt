/*
 * Owns the web view that shows the room's page in the call screen. attachWebView stores the view,
 * applies settings and a crash handler, installs a JsBridge and loads the room URL built by
 * AppSettings. If the current view's render process dies, the handler builds a replacement in the
 * same parent and runs attachWebView on it, so webView always refers to the newest instance.
 * Lifecycle calls forward page visibility to BridgeEventHandler and pause or resume to the view.
 * attachWebView must run before any other method that touches webView.
 */
package com.pellalio.vcs

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.ys7.ezm.R
import com.ys7.ezm.dsbridge.DWebView
import com.ys7.ezm.dsbridge.TokenBridge
import com.ys7.ezm.event.MtBridgeResponseEvent
import com.ys7.ezm.ui.presenter.BridgeEventHandler

/**
 * WebView 控制器 - 管理 WebView 的配置、JS Bridge 和消息处理
 */
class WebViewController(
    val view: VideoCallView,
    private val presenter: ConferencePresenter
) {
    /**
     * Reassigned on each crash recovery. Because it is lateinit, any access before attachWebView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: DWebView

    /**
     * 初始化 WebView 并配置
     * @param webView WebView 实例
     */
    fun attachWebView(webView: DWebView) {
        this.webView = webView
        configureWebView()
        val activity = view.getActivity()
        
        // 添加 JS Bridge 对象，用于 H5 页面与原生的通信
        webView.addJavascriptObject(JsBridge(activity, webView), null)
        
        // 加载当前房间对应的页面
        webView.loadUrl(AppSettings.buildTransVoiceUrl(presenter.getEnterRoomData().room.id))
    }

    /**
     * 配置 WebView 的各种设置和客户端
     */
    private fun configureWebView() {
        val webViewSettings: WebSettings = webView.settings
        // 在用户代理末尾追加客户端标识和版本号
        val userAgent = webViewSettings.userAgentString
        // The suffix depends on which package checks match, and the app version code is appended
        // to it; the result is the default agent plus that suffix.
        var userAgentToReplace: String
        if (MeetingCopyUtil.isMoaPackage()) userAgentToReplace = ";EzvizRtc/moa-cn;"
            else if (MeetingCopyUtil.isMoaIntlPackage()) userAgentToReplace = ";EzvizRtc/moa-intl;"
            else userAgentToReplace = ";EzvizRtc/mt;"
        userAgentToReplace += "appVersion/${SystemUtils2.getAppVersionCode(view.getActivity())}"
        webViewSettings.userAgentString = "${userAgent}${userAgentToReplace}"
        webViewSettings.useWideViewPort = true
        webViewSettings.setLoadWithOverviewMode(true)
        webViewSettings.domStorageEnabled = true
        webViewSettings.defaultTextEncodingName = "UTF-8"
        // File and content URL access are turned off, while JavaScript stays on because the bridge
        // needs it.
        webViewSettings.allowContentAccess = false
        webViewSettings.allowFileAccess = false
        webViewSettings.allowFileAccessFromFileURLs = false
        webViewSettings.allowUniversalAccessFromFileURLs = false
        webViewSettings.javaScriptEnabled = true
        webViewSettings.blockNetworkImage = false
        // Compatibility mode lets a secure page load some insecure content instead of blocking all
        // of it.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Lets the page start media without a user tap.
        webViewSettings.mediaPlaybackRequiresUserGesture = false
        webViewSettings.setSupportZoom(true)
        webViewSettings.setBuiltInZoomControls(true)
        webViewSettings.setDisplayZoomControls(false)
        webViewSettings.savePassword = false
        
        // 配置 WebViewClient，处理 WebView 进程异常终止
        webView.webViewClient = object : WebViewClient() {
            override fun onRenderProcessGone(
                webView: WebView,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                // Only the view this controller currently holds is rebuilt. An older view that was
                // already replaced falls through to the default handling, which returns false.
                if (webView == this@WebViewController.webView) {
                    Logger.d("onRenderProcessGone===")
                    // Both branches do the same work: replace the view, destroy the dead one and
                    // return true to report that the loss was handled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On O and later, a renderer that crashed or was killed to reclaim memory
                        // (didCrash false) is rebuilt.
                        Logger.d("onRenderProcessGone didCrash=${detail?.didCrash()}")
                        // 重建 WebView 以从崩溃中恢复
                        replaceWebView()
                        // This webView is the callback's parameter, the dead view, because the
                        // field already points at the replacement. It is destroyed only after
                        // replaceWebView has read its parent.
                        webView.destroy()
                        return true
                    } else {
                        // Android O 之前，任何渲染进程终止都重建 WebView
                        replaceWebView()
                        webView.destroy()
                        return true
                    }
                }
                return super.onRenderProcessGone(webView, detail)
            }
        }
    }

    /**
     * 替换 WebView（用于处理 WebView 崩溃后的恢复）
     */
    private fun replaceWebView() {
        // The old view must still sit in a ViewGroup; the cast throws otherwise.
        val parent = webView.parent as ViewGroup
        parent.removeView(webView)
        val activity = view.getActivity()
        val newWebView = DWebView(activity)
        // The replacement keeps the same id and fills the parent below a top margin equal to the
        // status bar height.
        newWebView.id = R.id.wvTransmit
        val statusBarHeight = ImmersionBar.getStatusBarHeight(activity)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.topMargin = statusBarHeight
        parent.addView(newWebView, layoutParams)
        attachWebView(newWebView) // 重新附加新的 WebView
    }

    /**
     * 向 Web 页面发送消息
     */
    fun postMessageToWeb(rsp: MtBridgeResponseEvent) {
        // Only rsp.response is serialised to JSON and passed as the single argument to the page's
        // onMessage handler. No reply callback is given.
        webView.callHandler<Any>("onMessage", arrayOf<Any>(JsonUtils.toJson(rsp.response)), null)
    }

    /**
     * Activity 生命周期回调
     */
    fun onStart() {
        BridgeEventHandler.postSpeechPageShow()
    }

    fun onStop() {
        BridgeEventHandler.postSpeechPageHide()
    }

    fun onPause() {
        webView.onPause()
    }

    fun onResume() {
        webView.onResume()
    }

    /**
     * 销毁 WebView
     */
    fun destroyWebView() {
        // After this, the held view is destroyed and should not be used again.
        webView.clearHistory()
        webView.destroy()
    }

    /**
     * WebView 的 JS Bridge 类
     * 用于处理 H5 页面与原生的通信
     */
    inner class JsBridge(context: Context, webView: DWebView) : TokenBridge(context, webView) {

        /**
         * 处理从 H5 返回的请求
         * @param arg 来自 H5 的参数
         */
        @JavascriptInterface
        override fun goBackFromH5(arg: Any?) {
            // JavascriptInterface methods are called off the UI thread, so hiding the page is
            // posted to the UI thread.
            view.getActivity().runOnUiThread(object : Runnable {
                override fun run() {
                    view.hideTransmitPage()
                }
            })
        }
    }
}
