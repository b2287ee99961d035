/*
 * Decides whether this app may read usage statistics, and opens the settings screen where the user
 * can grant it. A privileged install path or a system-type package counts as access without
 * asking; otherwise the app-ops mode for usage stats decides.
 */
package app.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.sellator.aispeech.log.MyLog;

public abstract class UsageAccessUtil {

    private static boolean hasUsageAccess(Context context) {
        if (PackageUtil.isPrivilegedApp(context, context.getPackageName())) {
            MyLog.d("AISpeech", "is system priv-app");
            return true;
        }
        int packageType = PackageUtil.getPackageType(context, context.getPackageName());
        // getPackageType returns 6 for system and updated system apps, which passes this check.
        if (packageType == 2 || packageType == 4 || packageType == 6) {
            return true;
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        }
        // Only MODE_ALLOWED counts; default, ignored or errored modes give false.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Before Lollipop there is no usage-access grant, so access is reported as granted; any
     * exception thrown during the checks gives false.
     */
    public static boolean isUsageAccessGranted(Context context) {
        boolean hasAccess = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                hasAccess = hasUsageAccess(context);
            } else {
                hasAccess = true;
            }

        } catch (Exception e) {
        }
        return hasAccess;
    }

    public static boolean openUsageAccessSettings(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        final String action = Settings.ACTION_USAGE_ACCESS_SETTINGS;
        try {
            // Starting without NEW_TASK works from an Activity; other contexts throw, and the
            // retry adds the flag. Before Lollipop this screen does not exist, and true is
            // returned at once.
            context.startActivity(new Intent(action));
            return true;
        } catch (Throwable e) {
            try {
                Intent intent = new Intent(action);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            } catch (Throwable e1) {
                MyLog.e("UsageAccessUtil", "jumpToSetting: " + e1.getMessage());
            }
            return false;
        }
    }

}
