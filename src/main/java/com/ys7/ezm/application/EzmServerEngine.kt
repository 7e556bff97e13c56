/*
 * Starts and stops the VCS/MQTT server connection for the logged-in user through one shared
 * engine. start() runs a chain of three actions: it fetches the account and picks the line group,
 * then fetches the file host, then starts VcsServer with the account's MQTT address and registers
 * the connection, message and call listeners. Each action hands control to the next only through
 * doNext(), so a failed or empty account response ends the chain and leaves hasVcsServerStarted
 * false. stop() delays the shutdown by one second so that a start() in between can cancel it,
 * while stopNow() shuts down at once.
 */
package com.ys7.ezm.application

import android.text.TextUtils

import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MessageManager
import com.pellalio.vcs.PhoneCallMonitor
import com.pellalio.vcs.VcsServer
import com.pellalio.vcs.impl.MqttConnectActionImpl
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtImageHost
import com.ys7.ezm.http.response.MtLoginResponseData
import com.ys7.ezm.http.response.bean.MtLineGroup

import org.eclipse.paho.client.mqttv3.IMqttToken

class EzmServerEngine {

    /**
     * Set only by StartServerAction after VcsServer.start and cleared by stopRunnable; start()
     * returns early while it is true.
     */
    var hasVcsServerStarted = false
    /**
     * Null until GetAccountAction has chosen a line group.
     */
    val lineGroupId: String?
        get() = selectedLine?.id
    val lineGroupName: String?
        get() = selectedLine?.name

    private val mqttRegisterConnectStatus: MqttRegisterConnectStatusImplImpl =
        MqttRegisterConnectStatusImplImpl()
    private val vcsMsgListener: VcsMsgListenerImpl = VcsMsgListenerImpl()
    /**
     * Passed to VcsServer.start; forwards the MQTT connection results to EzmHelper.
     */
    private val mqttConnectAction: MqttConnectActionImpl = object : MqttConnectActionImpl {
        override fun onSuccess() {
            Logger.d("mqtt 初始化===onSuccess===")
            EzmHelper.getInstance().onMqttConnectSuccess()
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            // tip is empty when there is no exception, but it can still be null if the exception
            // carries no message.
            val tip = if (exception == null) "" else exception.message
            Logger.d("mqtt 初始化===onFailure===$tip")
            EzmHelper.getInstance().onMqttConnectFailure(tip)
        }

        // Subscription failures are only logged and are not forwarded to EzmHelper.
        override fun onSubscribeTopicFailure(exception: Throwable?) {
            val tip = if (exception == null) "" else exception.message
            Logger.d("mqtt 初始化===onSubscribeTopicFailure===$tip")
        }
    }

    private val messageArrivedListener: MessageArrivedListenerImpl = MessageArrivedListenerImpl()


    /**
     * Line group chosen by GetAccountAction, where the group saved in AppSettings wins over the
     * one in the server response.
     */
    var selectedLine: MtLineGroup? = null

    fun start() {
        PhoneCallMonitor.isInCall()

        // Cancels a stop() posted less than one second ago; because the flag is still true,
        // start() then returns early and the running connection is kept.
        EzmSDK.getEzmHandler().removeCallbacks(stopRunnable)
        val token = EzmHelper.getInstance().token
        if (TextUtils.isEmpty(token)) {
            Logger.d("[EzmServerEngine=start]===getToken===null===return")
            return
        }
        // Guards against starting a second server; only stopRunnable resets the flag.
        if (hasVcsServerStarted) {
            Logger.d("[EzmServerEngine=start]===hasVcsServerStarted===true===return")
            return
        }

        // The actions run in this order, and each one calls the next only from its own handle().
        val getAccountAction = GetAccountAction()
        val getFileHostAction = GetFileHostAction()
        val startServerAction = StartServerAction()
        getAccountAction.setNext(getFileHostAction)
        getFileHostAction.setNext(startServerAction)

        getAccountAction.start()

        Logger.d("[EzmServerEngine=start]===start action===")

        // Reference time for the cost that StartServerAction logs; it is taken after the chain has
        // been started.
        cost = System.currentTimeMillis()
    }

    fun stop() {
        // Deferred by 1000 ms on the SDK handler, so start() can cancel it within that window.
        EzmSDK.getEzmHandler().postDelayed(stopRunnable, 1000)
    }

    fun stopNow() {
        // Runs the shutdown immediately on the calling thread.
        stopRunnable.run()
    }

    private val stopRunnable: Runnable = Runnable {
        // The flag is cleared before stopping, so it is false even when VcsServer.stop throws;
        // such exceptions are swallowed.
        hasVcsServerStarted = false
        try {
            Logger.d("[stopServer]===Disconnect mqtt link===")
            VcsServer.getInstance().stop()
        } catch (exception: Exception) {
        }
    }

    private fun setLine(lineGroup: MtLineGroup) {
        selectedLine = lineGroup
    }

    companion object {
        /**
         * Shared across calls; start() writes it and StartServerAction reads it.
         */
        private var cost: Long = 0L
        private var engine: EzmServerEngine? = null

        /**
         * Creates the engine lazily on the first call and returns the same instance afterwards;
         * the nested actions use it to reach the engine's listeners and flag.
         */
        fun getInstance(): EzmServerEngine {
            if (engine == null) {
                engine = EzmServerEngine()
            }
            return engine!!
        }
    }

    /**
     * Link in a chain: start() runs this action's handle(), and handle() decides whether and when
     * to call doNext().
     */
    abstract class Action {
        private var nextAction: Action? = null

        fun setNext(action: Action) {
            nextAction = action
        }

        fun start() {
            handle()
        }

        /**
         * Does nothing for the last link in the chain.
         */
        fun doNext() {
            if (nextAction != null) {
                nextAction!!.handle()
            }
        }

        abstract fun handle()
    }

    class GetAccountAction : Action() {
        override fun handle() {
            // With a saved line group that has an id, user info is fetched for that group;
            // otherwise plain account info is requested. Both branches handle the response the
            // same way.
            if (AppSettings.getLineGroup() != null
                && !TextUtils.isEmpty(AppSettings.getLineGroup().id)) {
                MeetingApi.getUserInfo(AppSettings.getLineGroup().id,
                    object : YsCallback<BaseResponse<MtLoginResponseData>>() {
                        override fun onNext(response: BaseResponse<MtLoginResponseData>) {
                            // If the request fails or the account is null, doNext() is not called
                            // and the chain stops here, so the server is not started.
                            if (response.succeed()) {
                                if (response.data.account != null) {
                                    EzmHelper.getInstance().mtAccountData = response.data

                                    // Example: saved group A with response group B selects A; with
                                    // no saved group B is selected, and a null B leaves
                                    // selectedLine unchanged.
                                    if (AppSettings.getLineGroup() != null) {
                                        getInstance().setLine(AppSettings.getLineGroup())
                                    } else {
                                        if (response.data.line_group != null) {
                                            getInstance().setLine(response.data.line_group)
                                        }
                                    }

                                    // Runs GetFileHostAction only after the account data has been
                                    // stored.
                                    doNext()
                                }
                            }
                        }
                    })
            } else {
                MeetingApi.getAccountInfo(object : YsCallback<BaseResponse<MtLoginResponseData>>() {
                    override fun onNext(response: BaseResponse<MtLoginResponseData>) {
                        if (response.succeed()) {
                            if (response.data.account != null) {
                                EzmHelper.getInstance().mtAccountData = response.data

                                if (AppSettings.getLineGroup() != null) {
                                    getInstance().setLine(AppSettings.getLineGroup())
                                } else {
                                    if (response.data.line_group != null) {
                                        getInstance().setLine(response.data.line_group)
                                    }
                                }

                                doNext()
                            }
                        }
                    }
                })
            }
        }
    }

    class GetFileHostAction : Action() {
        override fun handle() {
            // Cleared first so that a failed request leaves no stale host.
            EzmHelper.getInstance().fileHost = null
            MeetingApi.getImageHost(object : YsCallback<BaseResponse<MtImageHost>>() {
                override fun onNext(response: BaseResponse<MtImageHost>) {
                    if (response.succeed()) {
                        EzmHelper.getInstance().fileHost = response.data.file_host
                    }
                }
            })

            // Called right away without waiting for the image-host response, so the server start
            // does not depend on it and fileHost may still be null when StartServerAction runs.
            doNext()
        }
    }

    class StartServerAction : Action() {
        override fun handle() {
            // When server_reg is null, the address and server id become empty and the port becomes
            // 0, and the empty address then skips the start.
            val mqttReg = EzmHelper.getInstance().accountData.server_reg
            val addr = mqttReg?.mqtt_address ?: ""
            val port = mqttReg?.mqtt_port ?: 0
            val serverId = if (mqttReg != null) mqttReg.server_id else ""
            // Needs both a non-empty MQTT address and a non-empty account id; otherwise nothing
            // starts and hasVcsServerStarted stays false, so a later start() runs the whole chain
            // again.
            if (!TextUtils.isEmpty(addr) &&
                !TextUtils.isEmpty(EzmHelper.getInstance().accountData.account.id)) {

                val account = EzmHelper.getInstance().accountData.account
                Logger.d("account===nickname:${account.getNickname()}" +
                        "\nportrait:${account.portrait}" +
                        "\nrelative_portrait:${account.relative_portrait}" +
                        "\ngetPortrait:${account.getPortrait()}" +
                        "\nid:${account.id}")
                Logger.d("[startVcsServer]===start===addr:$addr port:$port")

                // Connects with the account id, the EzmHelper token and the MQTT endpoint; the
                // results arrive through mqttConnectAction.
                VcsServer.getInstance().start(
                    EzmHelper.getInstance().accountData.account.id,
                    EzmHelper.getInstance().token,
                    port,
                    addr,
                    serverId,
                    getInstance().mqttConnectAction
                )

                VcsServer.getInstance().setUserInfo(
                    EzmHelper.getInstance().accountData.account.id,
                    EzmHelper.getInstance().accountData.account.name,
                    EzmHelper.getInstance().accountData.account.nickname,
                    EzmHelper.getInstance().accountData.account.getPortrait()
                )

                VcsServer.getInstance().setConnectStatusListener(getInstance().mqttRegisterConnectStatus) //mqtt 登录状态
                VcsServer.getInstance().setVcsMsgListener(getInstance().vcsMsgListener) //点对点消息回调

                // Registers the engine's single listener instance each time the server starts.
                MessageManager.getInstance()
                    .addMessageCallback(getInstance().messageArrivedListener)  //呼叫消息回调

                // Set as soon as VcsServer.start has been called, before the MQTT connection
                // result is known.
                getInstance().hasVcsServerStarted = true

                // Milliseconds from start() to this point, measured from the shared cost
                // timestamp.
                Logger.d("[startVcsServer]===cost===" + (System.currentTimeMillis() - cost) + "ms")

            }
        }
    }



}
