package permission;

import android.content.Context;

import com.sellator.aispeech.base.BaseUtils;

/** Grants permissions to a package through the TVManager system app's shell ("pm grant"). */
public class PermissionHelper {
    private static PermissionHelper instance;
    private final Context context;

    private PermissionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper(context);
        }
        return instance;
    }

    public void grantPermission(String packageName, String permission) {
        BaseUtils.sendActionToTVManagerService(context, "pm grant " + packageName + " " + permission + "\n");
    }
}
