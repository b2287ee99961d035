/*
 * Sends the user to the home screen and then reports that home action to the behavior service.
 */
package com.android.ktv;

import android.content.Context;

import com.sellator.aispeech.base.BaseUtils;

public abstract class HomeLauncher {
    public static void launchHome(Context context) {
        BaseUtils.baseLaunchHome(context);
        BaseUtils.sendHomeActionToBehaviorService(context);
    }
}
