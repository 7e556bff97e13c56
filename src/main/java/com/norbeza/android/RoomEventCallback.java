/*
 * Turns native room messages into room event callbacks. msg.what is the event code, and the bundle
 * carries lparam as the type, wparam as the key and str as the text. Code 1 is remapped to the
 * connect event, and its types are mapped further. Connection status becomes the type; type 6
 * forwards the key as an empty message to the owner's enHandler; types 16 and 17 update the frame
 * size; type 8 picks event 52 or 8 from the text. Each message ends in at most one roomEvent call
 * and is reported as handled.
 */
package com.norbeza.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class RoomEventCallback implements Handler.Callback {
    public final VcsBridgeUtil owner;

    public RoomEventCallback(VcsBridgeUtil vcsBridgeUtil) {
        this.owner = vcsBridgeUtil;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        int user = msg.what;
        Bundle data = msg.getData();
        int type = data.getInt("lparam");
        int key = data.getInt("wparam");
        String message = data.getString("str");
        // The speech check uses the raw code 1, before remapping. The text after the first colon
        // becomes the JSON status value, so "speech:1" yields {"speech":{"status":1}}.
        if (user == 1 && type == 10 && this.owner.aevent != null && message.contains("speech")) {
            String speechJson = "{\"speech\":{\"status\":" + message.split("\\:")[1] + "}}";
            this.owner.aevent.OnAudioStatusInfo(10, user, key, speechJson);
        }
        int event;
        // Code 1 becomes VCS_CONNECT_EVENT before the branches below test the code.
        if (user == 1) {
            user = VCS_EVENT_TYPE.VCS_CONNECT_EVENT;
        }
        if (user == 8) {
            event = VCS_EVENT_TYPE.VCS_MESSAGE;
        } else if (user == VCS_EVENT_TYPE.VCS_CONNECT_EVENT) {
            switch (type) {
                case 2:
                    // connection state: the event keeps its code, the status replaces the type
                    event = user;
                    int status = key;
                    // Statuses not listed leave the type at 2, and the status itself stays in key.
                    switch (status) {
                        case -1:
                            type = VCS_EVENT_TYPE.VCS_DISCONNECT;
                            break;
                        case 0:
                            type = VCS_EVENT_TYPE.VCS_CONNECTING;
                            break;
                        case 1:
                            type = VCS_EVENT_TYPE.VCS_CONNECTED;
                            break;
                        case 2:
                            type = VCS_EVENT_TYPE.VCS_CONNECT_FAIL;
                            break;
                        case 3:
                            type = VCS_EVENT_TYPE.VCS_RE_CONNECTED;
                            break;
                        case 100:
                            type = 100;
                            break;
                        case 101:
                            type = 101;
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    event = 6;
                    // A key of -100 is not sent to enHandler but is still reported as the type.
                    // Any other key, such as -1, becomes the what of an empty message.
                    if (key != -100) {
                        this.owner.enHandler.sendEmptyMessage(key);
                    }
                    type = key;
                    break;
                case 8:
                    // A null, empty or "none" text resets the owner's protest to 0 before the
                    // event is chosen.
                    if (message == null || message.length() < 1 || message.contains("none")) {
                        this.owner.protest = 0;
                    }
                    if (message != null && message.contains("unique=")) {
                        event = 52;
                    } else {
                        event = 8;
                    }
                    break;
                case 11:
                    event = 11;
                    break;
                case 16:
                    event = 16;
                    // Type 16 updates the frame size with flag 1 and then resends SEI labels. Type
                    // 17 uses flag 0 and resends nothing.
                    VcsBridgeUtil.updateFrameSize(this.owner, key, 1);
                    this.owner.resendSeiLabels();
                    break;
                case 17:
                    event = 17;
                    VcsBridgeUtil.updateFrameSize(this.owner, key, 0);
                    break;
                case 32:
                    event = 32;
                    break;
                case 33:
                    event = 33;
                    break;
                // Unknown connect types are reported under the connect event with their type
                // unchanged.
                default:
                    event = user;
                    break;
            }
        } else {
            event = user;
        }
        if (this.owner.roomEvent != null) {
            this.owner.roomEvent.VCS_RoomeVent_Callback(event, type, key, message);
        }
        // Returning true marks the message as consumed by this callback.
        return true;
    }
}
