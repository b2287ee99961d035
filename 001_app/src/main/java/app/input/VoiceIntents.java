/*
 * Asks this app's voice service to act by starting it with an intent whose extras carry a key
 * event, a source tag, an arbitrary string or toast text. On Android O and later,
 * startForegroundService is used, and that requires the started service to call startForeground
 * soon after.
 */
package app.input;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sellator.aispeech.log.MyLog;

/**
 * Every helper starts a service in this app's own package with action
 * "com.sylelin.voiceplus.start". All are synchronized on the class.
 */
public abstract class VoiceIntents {
    /**
     * Holds the same value as Context.INPUT_METHOD_SERVICE.
     */
    public static String INPUT_METHOD_SERVICE = "input_method";

    public static synchronized void sendKeyEvent(Context context, int keyCode, int keyAction) {
        Intent intent = new Intent();
        intent.setAction("com.sylelin.voiceplus.start");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        // The "asr.input.action" extra marks the request as a key event, with keyCode and
        // keyAction beside it.
        bundle.putString("asr.input.action", "asr.input.keyevent");
        bundle.putInt("keyCode", keyCode);
        bundle.putInt("keyAction", keyAction);
        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static synchronized void sendFromSource(Context context, String from) {
        Intent intent = new Intent();
        intent.setAction("com.sylelin.voiceplus.start");
        intent.setPackage(context.getPackageName());
        // The source tag is set directly on the intent under "from" rather than through a Bundle.
        intent.putExtra("from", from);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static synchronized void sendExtra(Context context, String key, String value) {
        Intent intent = new Intent();
        intent.setAction("com.sylelin.voiceplus.start");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static synchronized void showToast(Context context, String msg) {
        MyLog.d("toast", msg);
        // A toast is a sendExtra whose key is "msg.action.toast.show" and whose value is the text.
        VoiceIntents.sendExtra(context, "msg.action.toast.show", msg);
    }
}
