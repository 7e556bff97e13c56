/*
 * Floating panel shown while the room is calling out to a member. setTarget must run before show,
 * because with a null presenter show does nothing and cancelCall skips all notifications. show
 * takes the first call target and fills in its name and avatar. Hang-up cancels the call and then
 * releases the presenter, and scale goes to picture-in-picture once overlay permission is granted.
 * cancelCall notifies the VCS server, the call-status reporter and the SDK push listener, but only
 * when show captured a target.
 */
package com.pellalio.vcs

import android.app.Activity
import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.util.CallStatusReporter
import com.ys7.ezm.util.ToastUtils2

class CallOutPanel(private val contentView: View) : FloatWindowController {

    private var presenter: ConferencePresenter? = null
    private var target: MtCallTarget? = null
    private val binding = CallOutBinding.bind(contentView)
    private val timer = VoicePlayer()

    init {
        // Volume 0 silences the player; it is still stopped on close, release and cancel.
        timer.volume = 0
        // Setting a listener makes the panel clickable, so taps on it are consumed even though the
        // handler is empty.
        contentView.setOnClickListener { view -> onContentClicked(view) }
        binding.hangUpButton.setOnClickListener { view -> onHangUpClicked(view) }
        binding.scaleButton.setOnClickListener { view -> onScaleClicked(view) }
    }

    override fun setTarget(presenter: ConferencePresenter) {
        this.presenter = presenter
    }

    /**
     * Called when the room is entered: the panel shows while the room is calling out, with the
     * first call target as the callee.
     */
    override fun show() {
        // The == true check also covers a null presenter.
        if (presenter?.isCallingOut == true) {
            // An empty target list leaves target null. The labels then get null, and a later
            // cancelCall sends nothing to the server.
            target = presenter?.callTargets?.firstOrNull()
            binding.targetName.text = target?.nickname
            binding.avatar.setText(target?.nickname)
            contentView.visibility = View.VISIBLE
        }
    }

    override fun isShowing(): Boolean = contentView.visibility == View.VISIBLE

    /**
     * Unlike release, close hides the panel without cancelling the call.
     */
    override fun close() {
        timer.stop()
        contentView.visibility = View.GONE
    }

    /**
     * Stops the player and cancels the call if the panel is still showing, then hides it.
     */
    override fun release() {
        timer.stop()
        if (isShowing()) cancelCall()
        contentView.visibility = View.GONE
    }

    private fun onContentClicked(view: View) {
    }

    /**
     * cancelCall reads presenter.roomNo, so it runs before the presenter is released with the
     * reason "Hang Up".
     */
    private fun onHangUpClicked(view: View) {
        cancelCall()
        presenter?.release("Hang Up")
    }

    private fun onScaleClicked(view: View) {
        Logger.d(Logger.format("ivCallOutScale"))
        // With overlay permission the pip check runs directly. Otherwise permission is
        // requested, which needs an Activity context.
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(contentView.context)) {
            presenter?.checkPip()
        } else {
            OverlayPermissionHelper.getInstance().requestOverlayPermission(contentView.context as Activity) { hasPermission: Boolean ->
                onPermissionResult(hasPermission)
            }
        }
    }

    private fun onPermissionResult(hasPermission: Boolean) {
        if (hasPermission) {
            presenter?.checkPip()
        }
    }

    /**
     * The toast appears even when no presenter or target is set.
     */
    private fun cancelCall() {
        ToastUtils2.showMessageRes(R.string.ys_mt_room_call_toast_self_canceled)
        presenter?.let { presenter ->
            if (target != null) {
                // Sends a single WaitingAccount built from the target's fields with status
                // Canceled.
                VcsServer.getInstance().callCancelAccounts(
                    presenter.roomNo, mutableListOf(
                        Register.WaitingAccount.newBuilder()
                            .setId(target!!.accountId)
                            .setNickname(target!!.nickname)
                            .setPortrait(target!!.portrait)
                            .setRoomNo(presenter.roomNo)
                            .setCallId(target!!.callId)
                            .setStatus(Register.InviteStatus.Canceled)
                            .build()
                    )
                )
                // Reports the Creator_Cancel step with the current account as caller and the
                // target as callee.
                CallStatusReporter.Builder()
                    .setCallerAccountId(EzmHelper.getInstance().accountId)
                    .setRoomNo(presenter.roomNo)
                    .setStep(CallStatusReporter.CallStep.Creator_Cancel.step)
                    .setCalledAccountId(target!!.accountId)
                    .build().sendCallStatus()
                // Asks the SDK listener to cancel the call push for the same room and callee.
                EzmSDK.getEzmListener()
                    .requestCancelCallPush(presenter.roomNo, target!!.accountId)
            }
        }
        timer.stop()

    }
}
