/*
 * Connects the meeting room's view callbacks to the member dialogs, the more-options popup and,
 * for conference type 5, the webinar chat screen. The object registers itself with the presenter
 * as it is built. Three nullable fields each cache one popup. Each member dialog nulls its own
 * field when dismissed, so the next show call builds a new one, while the more popup is cleared
 * only by rebuildMorePopup(). Every member call reads the conference from getEnterRoomData() again
 * to choose between the member manage dialog and the webinar dialog.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.View
import com.ys7.ezm.ui.WebinarChatActivity
import com.ys7.ezm.ui.widget.MemberManageDialog
import com.ys7.ezm.ui.widget.webinar.WebinarMemberDialog

class RoomDelegateImpl(
    private val activity: Activity,
    val presenter: ConferencePresenter
) : CallLifecycle {

    /**
     * Member dialog for conferences other than type 5; its dismiss listener sets this back to
     * null, so a dismissed dialog is never shown again.
     */
    private var listPopup: MemberManageDialog? = null
    /**
     * Member dialog used when the conference type is 5; like listPopup, it nulls itself on
     * dismiss.
     */
    private var webinarPopup: WebinarMemberDialog? = null
    /**
     * Cached more-options popup; kept across dismissals and reset only by rebuildMorePopup().
     */
    private var morePopup: MtMorePopupWindow? = null

    init {
        // Registers this object as the presenter's view callback during construction, before any
        // method below can run.
        presenter.setViewCallback(this)
    }

    override fun getController(): PopupController {
        // Built lazily and cached, so every call returns the same popup until rebuildMorePopup() clears it.
        return morePopup ?: run {
            Logger.d("RoomDelegateImpl===getMorePopup")
            // The PiP close listener toggles the presenter's video mutex flag and refreshes the
            // popup, so its items match the new state.
            MtMorePopupWindow(activity, presenter, false, object : MtMorePopupWindow.PipCloseListener {
                override fun onClick() {
                    // Flips the flag first, and the branch below reads the new value: false
                    // becomes true, which takes the enter-background path.
                    presenter.setVceEnableVideoMutex(!presenter.getVceEnableVideoMutex())
                    if (presenter.getVceEnableVideoMutex()) {
                        presenter.vceEnterBackground()
                        // Uses the field rather than the new instance because this runs on a later
                        // click, after also() has stored the popup in morePopup.
                        morePopup?.update()
                    } else {
                        presenter.checkDeferredTimeout()
                        morePopup?.update()
                    }
                }
            }).also { morePopup = it }
        }
    }

    // Drops the current popup and, if it was showing, shows a fresh one at the same anchor.
    override fun rebuildMorePopup() {
        // Anchor of the old popup; it stays null when that popup was not showing, so nothing new
        // is shown after the reset.
        var view: View? = null
        morePopup?.let { c ->
            if (c.isShowing) {
                view = c.anchorView
                c.dismiss()
            }
            // Cleared even when the popup was hidden, so the next getController() call builds a
            // fresh one.
            morePopup = null
        }
        view?.let {
            Logger.d("RoomDelegateImpl===rebuildMorePopup.show")
            // morePopup is null at this point, so getController() builds a new popup, which then
            // receives the old anchor.
            getController().setAnchor(it)
        }
    }

    /**
     * Opens the member dialog on its main tab: the webinar dialog on GUEST when the conference
     * type is 5, otherwise the member manage dialog on LIST. A dialog that is already open is
     * reused and only switched to that tab.
     */
    override fun showMembers(newContext: Context?) {
        val conf = presenter.getEnterRoomData().conf
        if (conf != null && conf.type == 5) {
            if (webinarPopup == null) {
                webinarPopup = WebinarMemberDialog(activity, presenter).apply {
                    // The orientation of the passed context sets the full-height flag; with a null
                    // context the flag is not set.
                    newContext?.let { ctx ->
                        setFullHeightFlag(ctx.resources.configuration.orientation)
                    }
                    setOnDismissListener { webinarPopup = null }
                }
            }
            
            webinarPopup?.currentTabType = WebinarMemberDialog.TabType.GUEST
            // Shows the dialog only when it is hidden, so a second call while it is open just
            // changes the tab.
            if (!webinarPopup!!.isShowing) {
                webinarPopup?.show()
            }
        } else {
            if (listPopup == null) {
                listPopup = MemberManageDialog(activity, presenter).apply {
                    newContext?.let { ctx ->
                        setFullHeightFlag(ctx.resources.configuration.orientation)
                    }
                    setOnDismissListener { listPopup = null }
                }
            }
            
            listPopup?.let { p ->
                p.setInitialTab(MemberManageDialog.TabType.LIST)
                if (!p.isShowing) {
                    p.show()
                }
            }
        }
    }

    /**
     * Uses the same dialog choice as showMembers(), but here the non-webinar branch comes first and
     * both open on the CALLING tab.
     */
    override fun showCallingMembers(newContext: Context?) {
        val conf = presenter.getEnterRoomData().conf
        // A null conference counts as the non-webinar case here, so it gets the member manage
        // dialog.
        if (conf == null || conf.type != 5) {
            if (listPopup == null) {
                listPopup = MemberManageDialog(activity, presenter).apply {
                    newContext?.let { ctx ->
                        setFullHeightFlag(ctx.resources.configuration.orientation)
                    }
                    setOnDismissListener { listPopup = null }
                }
            }

            listPopup?.let { p ->
                p.setInitialTab(MemberManageDialog.TabType.CALLING)
                if (!p.isShowing) {
                    p.show()
                }
            }
        } else {
            if (webinarPopup == null) {
                webinarPopup = WebinarMemberDialog(activity, presenter).apply {
                    newContext?.let { ctx ->
                        setFullHeightFlag(ctx.resources.configuration.orientation)
                    }
                    setOnDismissListener { webinarPopup = null }
                }
            }

            webinarPopup?.let { p ->
                p.currentTabType = WebinarMemberDialog.TabType.CALLING
                if (!p.isShowing) {
                    p.show()
                }
            }
        }
    }

    /**
     * Opens the member manage dialog on its WAITING tab; when the conference type is 5, the call
     * does nothing.
     */
    override fun showWaitingMembers(newContext: Context?) {
        val conf = presenter.getEnterRoomData().conf
        if (conf == null || conf.type != 5) {
            if (listPopup == null) {
                listPopup = MemberManageDialog(activity, presenter).apply {
                    newContext?.let { ctx ->
                        setFullHeightFlag(ctx.resources.configuration.orientation)
                    }
                    setOnDismissListener { listPopup = null }
                }
            }
            
            listPopup?.let { p ->
                p.setInitialTab(MemberManageDialog.TabType.WAITING)
                if (!p.isShowing) {
                    p.show()
                }
            }
        }
    }

    /**
     * Starts the webinar chat screen from the owning activity only when the conference type is 5;
     * other conferences get no chat screen from here.
     */
    override fun openChat(context: Context?) {
        val conf = presenter.getEnterRoomData().conf
        if (conf != null && conf.type == 5) {
            WebinarChatActivity.start(activity)
        }
    }

    override fun toggleHandUp() {
    }
}
