/*
 * Listens for JSON commands sent to a multicast group on port 8888 and republishes each one as an
 * MtLanActionEvent on the default EventBus. start launches a background loop that opens or reuses
 * the shared socket, joins the group named by a string resource, and passes each datagram to
 * parseAction. stop closes the socket and clears the running flag. start does nothing while the
 * flag is set, and the loop exits when the flag is cleared or when any exception ends it,
 * including the one a closed socket raises in receive.
 */
package com.ys7.ezm.util

import com.pellalio.vcs.Logger
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.MtAction
import com.ys7.ezm.event.MtLanActionEvent
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object UdpClient {

    /**
     * start sets this before launching the coroutine, so a second start during startup is ignored.
     * stop clears it, and so does any exception in the loop, which lets a later start launch a new
     * loop.
     */
    private var running = false

    val isRunning get() = running

    val port = 8888

    /**
     * Shared across start/stop cycles. A closed socket is replaced on the next start, and an open
     * one is reused.
     */
    var socket: MulticastSocket? = null


    /**
     * 开始监听
     */
    fun start() {
        if (!running) {
            running = true
            GlobalScope.launch {
                try {
                    val host = EzmSDK.getContext().resources.getString(R.string.ys_mt_ezm_group_addr)
                    Logger.d("UDPClient[start service]===$host:$port")
                    if (socket == null || socket!!.isClosed) {
                        socket = MulticastSocket(port)
                        socket?.reuseAddress = true
                        // Multicast traffic is tied to the interface named wlan0.
                        socket?.networkInterface = NetworkInterface.getByName("wlan0")
                    }
                    //加入主广播域
                    socket?.joinGroup(InetAddress.getByName(host))
                    // The flag is checked only between packets and receive blocks, so stop ends a
                    // waiting loop by closing the socket; receive then throws, and the catch below
                    // handles it.
                    while (isRunning) {
                        Logger.d("UDPClient[start listen]")
                        //接收数据
                        val packetBuf = ByteArray(1024)
                        val dp = DatagramPacket(packetBuf, packetBuf.size)
                        socket?.receive(dp)
                        //解析收到的消息为Action
                        val json = String(packetBuf, 0, dp.length, charset("UTF-8"))
                        Logger.d("UDPClient[receive data]===$json")
                        parseAction(json)
                    }
                } catch (e: Exception) {
                    running = false
                    e.printStackTrace()
                    Logger.d("UDPClient[error]${e.message}")
                }
            }
        }
    }

    /**
     * 停止监听
     */
    fun stop() {
        socket?.close()
        running = false
        Logger.d("UDPClient[stop service]")
    }

    /**
     * Expects an object with a string action, and for the listed actions an args object. For
     * example, {"action":"SetAudioStatus","args":{"status":1}} posts an action with args.status 1.
     * Bad JSON or a missing key throws, is logged, and posts nothing. A blank action is ignored.
     * An action not listed is posted with no args set.
     */
    private fun parseAction(json: String) {
        try {
            val obj = JSONObject(json)
            val action = obj.getString("action")
            if(action.isNotBlank()) {
                val mtAction = MtAction()
                mtAction.action = action
                when(action){
                    "SetSpeakerStatus","SetAudioStatus","SetVideoStatus" -> {
                        val objArgs = obj.getJSONObject("args")
                        val args = MtAction.Params()
                        args.status = objArgs.getInt("status")
                        mtAction.args = args
                    }
                    "SwitchService" -> {
                        val objArgs = obj.getJSONObject("args")
                        val args = MtAction.Params()
                        args.address = objArgs.getString("address")
                        mtAction.args = args
                    }
                    "Upgrade" -> {
                        val objArgs = obj.getJSONObject("args")
                        val args = MtAction.Params()
                        args.android = objArgs.getString("android")
                        mtAction.args = args
                    }
                    "Login" -> {
                        val objArgs = obj.getJSONObject("args")
                        val args = MtAction.Params()
                        args.username = objArgs.getString("username")
                        args.password = objArgs.getString("password")
                        mtAction.args = args
                    }
                    "JoinRoom" -> {
                        val objArgs = obj.getJSONObject("args")
                        val args = MtAction.Params()
                        args.roomNo = objArgs.getString("roomNo")
                        args.roomPwd = objArgs.getString("roomPwd")
                        mtAction.args = args
                    }
                }
                // Each accepted action is published to subscribers of MtLanActionEvent on the
                // default bus.
                EventBus.getDefault().post(MtLanActionEvent(mtAction))
            }
        } catch (e: Exception) {
            Logger.d("UDPClient[findAction error]${e.message}")
        }
    }
}
