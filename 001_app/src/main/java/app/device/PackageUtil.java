/*
 * Classifies installed packages through PackageManager, either by the system flags in the package
 * info or by whether the APK lives under the privileged system app directory.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public abstract class PackageUtil {

    // Returns 0 when unknown, 6 for system or updated system apps, 1 otherwise.
    public static int getPackageType(Context context, String packageName) {
        int ret = 0;
        if (TextUtils.isEmpty(packageName)) {
            return ret;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package that is not installed throws NameNotFoundException, which is caught so the
            // result stays 0.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            ret = isSystemApp(packageInfo) || isUpdatedSystemApp(packageInfo) ?
                    6 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null name throws IllegalArgumentException, and an unknown package gives false. Privilege
     * is judged only by the install path prefix "/system/priv-app/", not by any flag.
     */
    public static boolean isPrivilegedApp(Context context, String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException("Package name cannot be null");
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (info.sourceDir.startsWith("/system/priv-app/")) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each test masks one bit of applicationInfo.flags; a nonzero result means the bit is set.
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isUpdatedSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

}
