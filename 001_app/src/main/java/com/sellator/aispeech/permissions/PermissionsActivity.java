/*
 * Asks at runtime for the permissions passed in its launch intent and reports the outcome to the
 * caller as an activity result. launch starts it for a result with the permission array as an
 * extra, and onCreate refuses to run without that extra. onResume checks the array with
 * PermissionsChecker and either requests what is missing or finishes with result 0.
 * onRequestPermissionsResult finishes on a full grant or otherwise shows a help dialog whose
 * buttons quit with result 1 or open settings. The checkOnResume flag decides whether the next
 * resume repeats the check.
 */
package com.sellator.aispeech.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import checker.PermissionsChecker;

import com.sellator.aispeechgl.R;

public class PermissionsActivity extends AppCompatActivity {
    /**
     * True means the next onResume checks and requests again. It is cleared while the help dialog
     * is up, so the resume that follows the system prompt is skipped once and re-arms it;
     * returning from settings then triggers a fresh check.
     */
    private boolean checkOnResume;
    private PermissionsChecker permissionChecker;

    /**
     * Static entry point the dialog's inner listener uses to reach the private openAppDetails.
     */
    static void goToAppSettings(PermissionsActivity activity) {
        activity.openAppDetails();
    }

    // Result 0 is reported once all permissions are granted; 1 means the user quit.
    private void finishCancelled() {
        this.setResult(0);
        this.finish();
    }

    private String[] getRequestedPermissions() {
        return this.getIntent().getStringArrayExtra("com.sellator.aispeech.permission.extra_permission");
    }

    /**
     * Any entry equal to -1, the platform's denied value, fails the check; an empty array has
     * nothing to fail and counts as granted.
     */
    private boolean allGranted(int[] grantResults) {
        int count = grantResults.length;

        for(int index = 0; index < count; ++index) {
            if (grantResults[index] == -1) {
                return false;
            }
        }

        return true;
    }

    private void requestRequiredPermissions(String... permissions) {
        // Request code 100 is the only one onRequestPermissionsResult accepts as a success path.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    /**
     * The dialog names only the overlay permission. Quit reports result 1. Settings tries the
     * overlay screen first and opens the app details page when overlays are already allowed or that
     * screen cannot be started.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        StringBuilder message = new StringBuilder();
        message.append(this.getString(R.string.string_help_text));
        message.append("\n\n");
        message.append("android.permission.SYSTEM_ALERT_WINDOW");
        message.append("\n");
        builder.setMessage(message.toString());
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PermissionsActivity.this.setResult(1);
                PermissionsActivity.this.finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(PermissionsActivity.this)
                        || !PermissionsActivity.this.requestOverlayPermission(PermissionsActivity.this, 100)) {
                    PermissionsActivity.goToAppSettings(PermissionsActivity.this);
                }

            }
        });
        // Back and outside taps cannot dismiss the dialog, so the user must pick quit or settings
        // and the activity never sits without a decision.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The caller receives the result in onActivityResult under requestCode. Any exception while
     * starting is printed and swallowed, in which case the caller gets no result at all.
     */
    public static void launch(Activity activity, int requestCode, String... permissions) {
        try {
            Intent intent = new Intent(activity, PermissionsActivity.class);
            intent.putExtra("com.sellator.aispeech.permission.extra_permission", permissions);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, (Bundle)null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openAppDetails() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            StringBuilder uri = new StringBuilder();
            uri.append("package:");
            uri.append(this.getPackageName());
            intent.setData(Uri.parse(uri.toString()));
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when no request is needed (below API 23, or overlays already allowed) and when
     * the overlay settings screen was started; false only when starting that screen threw. The
     * screen's result goes back to the given activity under requestCode.
     */
    public boolean requestOverlayPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context appContext = activity.getApplicationContext();
            if (!Settings.canDrawOverlays(appContext)) {
                try {
                    Toast.makeText(appContext, "can not DrawOverlays", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission extra the activity throws at once, so it can only be started
        // through launch.
        if (this.getIntent() != null && this.getIntent().hasExtra("com.sellator.aispeech.permission.extra_permission")) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setContentView(R.layout.activity_translucent);
            this.permissionChecker = new PermissionsChecker(this);
            // Arms the first onResume to run the permission check.
            this.checkOnResume = true;
        } else {
            throw new RuntimeException("PermissionsActivity startActivityForResult!");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code or any denied entry both lead to the help dialog rather than a
        // result.
        if (requestCode == 100 && this.allGranted(grantResults)) {
            this.checkOnResume = true;
            this.finishCancelled();
        } else {
            this.checkOnResume = false;
            this.showPermissionDialog();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.checkOnResume) {
            String[] permissions = this.getRequestedPermissions();
            // Finishes as soon as nothing is missing, which also covers a user who granted
            // everything in system settings and came back.
            if (this.permissionChecker.lacksPermissions(permissions)) {
                this.requestRequiredPermissions(permissions);
            } else {
                this.finishCancelled();
            }
        } else {
            // Consumes the one skipped resume so the following resume checks again.
            this.checkOnResume = true;
        }

    }
}
