/*
 * Turns telephony call-state changes into updates on the attached route manager. Each handled
 * state adjusts the manager's SCO fields and posts one message code to its handler: 5000 for idle,
 * 5002 for ringing and 5001 for off-hook. When a logger is present, each case also writes a track
 * line to its sink. The player field is declared as AudioRouteMarker but is cast to
 * AudioRouteManager, so anything assigned to it must be an AudioRouteManager or the first callback
 * throws ClassCastException.
 */
package com.norbeza.android.audioHelper;

import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.norbeza.android.PauseCallback;
import com.norbeza.android.SinkHolder;

public final class PhoneCallStateListener extends PhoneStateListener {
    /**
     * While this is null, callbacks skip all route handling and only reach the superclass.
     */
    public AudioRouteMarker player=null;


    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (player!=null) {


            AudioRouteManager routeManager = (AudioRouteManager) player;

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // A return to idle is handled only when the manager's idle flag is false, so a
                    // manager that is already idle gets no 5000 message.
                    if (!routeManager.idle){
                        routeManager.scoActive = false;
                        routeManager.lastScoState = -1;
                        Message message = new Message();
                        message.what = 5000;
                        routeManager.handler.sendMessage(message);

                        if (routeManager.logger != null) {
                            ((SinkHolder) routeManager.logger).sink.trackPrintf("");
                        }
                       routeManager.scoAvailable = false;

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // This variable is scoped to the whole switch block, which is why the off-hook
                    // case can assign it without declaring it again; each case still sends a fresh
                    // Message.
                    Message message = new Message();
                    message.what =  5002;
                    routeManager.handler.sendMessage(message);
                    if (routeManager.logger != null) {
                        ((SinkHolder) routeManager.logger).sink.trackPrintf("");
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    routeManager.scoActive = false;
                    routeManager.lastScoState = -1;
                    // Off-hook pauses the listener through PauseCallback before posting 5001; a
                    // null listener skips only the pause.
                    if (routeManager.listener!=null)
                    ((PauseCallback) routeManager.listener).setPaused(true);

                    message = new Message();
                    message.what =  5001;
                    routeManager.handler.sendMessage(message);
                    routeManager.scoAvailable = true;

                    if (routeManager.logger != null) {
                        ((SinkHolder) routeManager.logger).sink.trackPrintf("");
                    }
                    break;
            }
        }
        // Runs for every state, including unhandled ones and a null player.
        super.onCallStateChanged(state, incomingNumber);
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
    }
}
