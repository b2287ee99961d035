package checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Tells whether this app still lacks any of the given runtime permissions. */
public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
