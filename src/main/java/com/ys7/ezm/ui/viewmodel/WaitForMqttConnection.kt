/*
 * Polls VcsServer's meeting-server connection every 200 ms and answers the call through
 * vm.answerCall() once it is connected. If 10000 ms of sleep pass without a connection, it posts a
 * failure toast and returns without answering. It sleeps in a loop, so calling it on the main
 * thread would block the UI for up to about 10 s.
 */
package com.ys7.ezm.ui.viewmodel

import com.pellalio.vcs.Logger
import com.pellalio.vcs.VcsServer
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.util.ToastUtils2

/** 接听时等待 MQTT 连接,超过 10 秒未连上则提示并返回,连上后进入会议。 */
internal fun waitForMqttConnection(vm: MediaCallViewModel) {
    var connected = VcsServer.getInstance().isConnectMeetingServer
    var countTime = 0
    while (!connected) {
        // countTime counts only sleep time: after 50 sleeps it reaches 10000, and the next pass
        // returns if still unconnected, so real elapsed time can be slightly longer.
        if (countTime >= 10000) {
            Logger.d("answerCall===超时未连接上mqtt,return [roomNo:${vm.roomParam?.roomNo}]")
            // The toast is posted through the SDK handler instead of being shown on this polling
            // thread.
            EzmSDK.getEzmHandler().post {
                ToastUtils2.showMessageRes(R.string.ezm_login_failed_mqtt_unavailable)
            }
            return
        }
        Thread.sleep(200)
        countTime += 200
        connected = VcsServer.getInstance().isConnectMeetingServer
        Logger.d("answerCall===countTime:$countTime connected:$connected [roomNo:${vm.roomParam?.roomNo}]")
    }
    vm.answerCall()
}
