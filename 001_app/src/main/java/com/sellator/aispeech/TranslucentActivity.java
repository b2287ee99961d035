package com.sellator.aispeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellator.aispeech.permissions.PermissionsActivity;

/**
 * An invisible activity that the speech services open (SystemIntents.sendVoiceStartIntent). Being
 * in front lets a service that failed to go foreground from the background retry it. When "msg"
 * names a permission ("android.permission....") it asks for it through PermissionsActivity and
 * closes on the answer; otherwise it closes at once.
 */
public class TranslucentActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        if (msg != null && msg.startsWith("android.permission.")) {
            PermissionsActivity.launch(this, REQUEST_PERMISSION, msg);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
