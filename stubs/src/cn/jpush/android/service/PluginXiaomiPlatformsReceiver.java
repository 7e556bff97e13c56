// Stand-in for JPush's Xiaomi channel plug-in PluginXiaomiPlatformsReceiver (not served by any registry): hands what
// arrives through the Xiaomi push channel to JPush, which tells the app the usual way: a broadcast to the app's own
// package with JPush's actions and extras (MESSAGE_RECEIVED, NOTIFICATION_RECEIVED, NOTIFICATION_OPENED). The
// Xiaomi registration id is only logged: the stand-in has no JPush server to upload it to.
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;

public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
    private static final String TAG = "PluginXiaomi";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Intent intent = toApp(context, "cn.jpush.android.intent.MESSAGE_RECEIVED", message);
        intent.putExtra("cn.jpush.android.MESSAGE", message.getContent());
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        context.sendBroadcast(toApp(context, "cn.jpush.android.intent.NOTIFICATION_OPENED", message));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        context.sendBroadcast(toApp(context, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", message));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "command " + message.getCommand() + " result " + message.getResultCode());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (message.getResultCode() == 0 && !message.getCommandArguments().isEmpty()) {
            Log.i(TAG, "xiaomi registration id " + message.getCommandArguments().get(0));
        }
    }

    private static Intent toApp(Context context, String action, MiPushMessage message) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("cn.jpush.android.MSG_ID", message.getMessageId());
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.getTitle());
        intent.putExtra("cn.jpush.android.ALERT", message.getDescription());
        intent.putExtra("cn.jpush.android.EXTRA", new JSONObject(message.getExtra()).toString());
        return intent;
    }
}
