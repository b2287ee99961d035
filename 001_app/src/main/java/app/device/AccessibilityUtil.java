/*
 * Helpers around accessibility and input: a global back action through a running accessibility
 * service, a request to a separate remote service to make this app's input method the default, a
 * check of the secure settings for whether this app's accessibility service is on, and a jump to
 * the accessibility settings screen. The methods are independent and share no state, and failures
 * are caught and turned into boolean results.
 */
package app.device;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

public abstract class AccessibilityUtil {
    private static final String TAG = "AccessibilityUtil";

    public static void performBack(AccessibilityService context) {
        MyLog.d(TAG, "doBack");
        context.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    public static boolean forceDefaultInputMethod(Context context) {
        try {
            MyLog.d(TAG, "force default input method");

            // The input method is named in component form "package/class", with this app's own
            // package in front of the fixed class name.
            String serviceId =
                    context.getPackageName()
                            + "/com.sharjie.whatsinput.AirInputMethod";
            Intent intent = new Intent();
            intent.setPackage("com.sellator.TVManager");
            intent.setAction("com.sellator.TVManager.IRemoteService");

            Bundle data = new Bundle();
            data.putString("default.input.method", serviceId);
            intent.putExtras(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // From Android O on, a background app has to use startForegroundService to start a
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the helper's result; if the helper throws, the trace is printed and true is
     * returned.
     */
    public static boolean sendTvManagerAction(Context context) {
        try {
            return BaseUtils.sendActionToTVManagerService(context, "action.aispeech.service");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        // Accessibility counts as on only when the global switch reads 1 and the enabled-services
        // list contains this package name, compared case-insensitively; a missing setting leaves
        // the switch at 0 and gives false.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue != null) {
                return settingValue.toLowerCase().contains(
                        context.getPackageName().toLowerCase());
            }
        }
        return false;
    }

    public static boolean openAccessibilitySettings(Context context) {
        final String action = Settings.ACTION_ACCESSIBILITY_SETTINGS;
        try {
            // The first try has no NEW_TASK flag, which works from an Activity; from another kind
            // of context startActivity throws, and the retry below adds the flag.
            context.startActivity(new Intent(action));
            return true;
        } catch (Throwable e) {
            try {
                Intent intent = new Intent(action);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            } catch (Throwable e1) {
                MyLog.e(TAG, "jumpToSetting: " + e1.getMessage());
            }
            return false;
        }
    }
}
