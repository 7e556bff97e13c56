/*
 * Turns an incoming IM message body into the extras for the called page. The text is parsed as
 * comma-separated key:value pairs into a map, selected keys are copied under new names, callType
 * is parsed as an int that defaults to 0, and the current time is added before
 * EzmHelper.openCalledPage runs. Any exception, such as a non-numeric callType, is logged and the
 * message is dropped.
 */
package com.ys7.ezm.application;

import com.pellalio.vcs.MessageManager;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Logger;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.http.response.bean.MtConference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageArrivedListenerImpl implements MessageManager.MessageArrivedListener {
    @Override
    public void messageArrived(Models.ImBody body) {
        try {
            Logger.d("messageArrived===" + body.getMessage());
            // The message is comma-separated key:value pairs, so a comma inside a value splits the
            // entry. An entry without ":" is joined back onto the previous value with its comma.
            String[] s = body.getMessage().split(",");
            Map<String, String> map = new HashMap<>();
            String lastKey = null;
            for (String ss : s) {
                String[] keyValues = ss.split(":");
                // An entry with exactly one colon is stored as is; every other entry falls to the
                // branch below.
                if (keyValues.length == 2) {
                    map.put(keyValues[0], keyValues[1]);
                    lastKey = keyValues[0];
                } else {
                    //值中含有":"时，按第一个":"拆分
                    int index = ss.indexOf(":");
                    if (index < 0) {
                        if (lastKey != null) {
                            // For "nickname:Li,Wei,callid:9" the entry "Wei" turns nickname into
                            // "Li,Wei"; a colon-less entry before any key is dropped.
                            map.put(lastKey, map.get(lastKey) + "," + ss);
                        }
                        continue;
                    }
                    // Splitting at the first colon keeps later colons in the value: "t:12:30"
                    // gives key t and value "12:30", and "k:" gives key k with an empty value.
                    map.put(ss.substring(0, index), ss.substring(index + 1));
                    lastKey = ss.substring(0, index);
                }
            }
            int type = 0;
            String typeValue = map.get("callType");
            if (typeValue != null) {
                // A non-numeric value throws here and is caught below, so no page opens.
                type = Integer.parseInt(typeValue);
            }
            Map<String, String> extras = new HashMap<>();
            extras.put("roomNo", map.get("roomNo"));
            // Source keys differ from extras keys (callid to callId, en_nickname to nicknameEn);
            // an absent key is stored as null.
            extras.put("callId", map.get("callid"));
            extras.put("nickname", map.get("nickname"));
            extras.put("nicknameEn", map.get("en_nickname"));
            extras.put("portrait", map.get("portrait"));
            extras.put("callingType", type + "");//主叫发起状态
            extras.put("timestamp", System.currentTimeMillis() + "");
            // Both callback methods are empty, so neither outcome is acted on here.
            EzmHelper.getInstance().openCalledPage(extras, new EzmCallback() {
                @Override
                public void onSuccess(MtConference mtConference, ArrayList<MtCallTarget> callTargets) {
                }

                @Override
                public void onError(String code, String msg) {
                }
            });
        } catch (Exception e) {
            Logger.d("messageArrived===Exception:" + e.getMessage());
        }
    }
}
