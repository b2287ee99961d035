package com.sellator.iqiyilibrary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the iQiyi TV app's voice SDK: "connected" once the app is installed, and a search
 * is handed to the app as ACTION_SEARCH with the query.
 */
public class IqiyiInterface {
    private static IqiyiInterface instance;
    private Context context;
    private String packageName;
    private boolean connected;

    public static synchronized IqiyiInterface getInstance() {
        if (instance == null) {
            instance = new IqiyiInterface();
        }
        return instance;
    }

    public void checkConnect(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        connected = context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public boolean isConnect() {
        return connected;
    }

    public void goIqiyi(String query, String extra) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(packageName);
        intent.putExtra(SearchManager.QUERY, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void resetConnect() {
        connected = false;
    }
}
